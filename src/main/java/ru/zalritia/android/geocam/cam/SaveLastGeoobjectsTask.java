package ru.zalritia.android.geocam.cam;

import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;

/**
 * Appends the new geoobject's description and project to the comma-separated "last geoobjects"
 * lists in preferences.
 */
final class SaveLastGeoobjectsTask
    implements Runnable
{
  private final GeoobjectData geoobject;
  final CameraActivity activity;

  SaveLastGeoobjectsTask(CameraActivity paramCameraActivity, GeoobjectData paramGeoobjectData)
  {
    this.activity = paramCameraActivity;
    this.geoobject = paramGeoobjectData;
  }

  public final void run()
  {
    ProjectInfo localProjectInfo = this.activity.projectResolver.forObject(this.geoobject);
    // The project is written into photoProjects only when the index is within range.
    if ((this.activity.photoProjects != null) && (localProjectInfo != null) && (CameraActivity.currentIndex < this.activity.photoProjects.size()))
      this.activity.photoProjects.set(CameraActivity.currentIndex, localProjectInfo.name);
    this.activity.lastProject = localProjectInfo;
    // An object that went to no project is not listed; the stored lists stay as they are.
    if (localProjectInfo == null)
      return;
    String str1 = this.activity.preferences.getString("last_geoobjects", null);
    String str2 = this.activity.preferences.getString("last_geoobjects_project", null);
    // A stored list gets ", item" appended; otherwise the list is started fresh with this item.
    if ((str1 != null) && (localProjectInfo.name != null) && (str1.length() > 0))
    {
      StringBuilder localStringBuilder = new StringBuilder(String.valueOf(str1)).append(",");
      str1 = localStringBuilder.append(this.geoobject.description).toString();
      str2 = new StringBuilder(String.valueOf(str2)).append(",").append(localProjectInfo.name).toString();
    }
    else
    {
      str2 = localProjectInfo.name;
      str1 = this.geoobject.description;
    }
    this.activity.preferences.edit().putString("last_geoobjects", str1).putString("last_geoobjects_project", str2).putInt("count_geoobject", this.activity.photoNames.size()).commit();
  }
}
