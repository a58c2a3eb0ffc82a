/*
 * Remembers the last saved photo: it commits the project id and photo path to preferences, then
 * has the activity refresh its thumbnail.
 */
package ru.zalritia.android.geocam.cam;

import java.io.File;

import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.ProjectInfo;

final class SaveLastProjectTask
    implements Runnable
{
  private final ProjectInfo project;
  private final String path;
  final CameraActivity activity;

  SaveLastProjectTask(CameraActivity paramCameraActivity, ProjectInfo paramProjectInfo, String paramString)
  {
    this.activity = paramCameraActivity;
    this.project = paramProjectInfo;
    this.path = paramString;
  }

  public final void run()
  {
    // The preferences are committed before the thumbnail update, so they already hold this photo
    // when the thumbnail is redrawn.
    this.activity.preferences.edit().putLong("last_project", this.project.id).putString("last_geophoto", this.path).commit();
    this.activity.updatePhotoThumbnail(this.project, this.path);
  }
}
