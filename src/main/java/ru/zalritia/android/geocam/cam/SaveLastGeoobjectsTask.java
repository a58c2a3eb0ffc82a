/*
 * Records a newly created geoobject as the latest one. It resolves the object's project, stores
 * that project in the activity, and writes the project name into photoProjects at currentIndex
 * when that index is in range. It then extends two parallel comma-separated lists in preferences,
 * one of object descriptions and one of project names, and saves the photoNames count.
 */
package ru.zalritia.android.geocam.cam;

import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;

final class SaveLastGeoobjectsTask
    implements Runnable
{
  private final GeoobjectData geoobject;
  final CameraActivity activity;

  SaveLastGeoobjectsTask(CameraActivity activity, GeoobjectData geoobject)
  {
    this.activity = activity;
    this.geoobject = geoobject;
  }

  public final void run()
  {
    ProjectInfo project = this.activity.projectResolver.forObject(this.geoobject);
    // The index check keeps set from throwing when currentIndex lies past the end of the list.
    if ((this.activity.photoProjects != null) && (project != null) && (CameraActivity.currentIndex < this.activity.photoProjects.size()))
      this.activity.photoProjects.set(CameraActivity.currentIndex, project.name);
    // lastProject is replaced even when no project was found, so it becomes null in that case.
    this.activity.lastProject = project;
    // An object that went to no project is not listed; the stored lists stay as they are.
    if (project == null)
      return;
    String lastGeoobjects = this.activity.preferences.getString("last_geoobjects", null);
    String lastProjects = this.activity.preferences.getString("last_geoobjects_project", null);
    // An existing non-empty list gets the new entry appended, so "a" plus "b" becomes "a,b" and
    // the projects list grows the same way. Otherwise both lists restart from this single entry.
    if ((lastGeoobjects != null) && (project.name != null) && (lastGeoobjects.length() > 0))
    {
      lastGeoobjects = new StringBuilder(String.valueOf(lastGeoobjects)).append(",").append(this.geoobject.description).toString();
      lastProjects = new StringBuilder(String.valueOf(lastProjects)).append(",").append(project.name).toString();
    }
    else
    {
      lastProjects = project.name;
      lastGeoobjects = this.geoobject.description;
    }
    this.activity.preferences.edit().putString("last_geoobjects", lastGeoobjects).putString("last_geoobjects_project", lastProjects).putInt("count_geoobject", this.activity.photoNames.size()).commit();
  }
}
