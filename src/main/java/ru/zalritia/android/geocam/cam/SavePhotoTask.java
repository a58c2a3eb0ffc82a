/*
 * Executor task that writes a captured photo to disk and files it. Image-capture requests have
 * their file returned to the caller. Other photos go into their project's folder and then get the
 * preview. Both shot counters are shared statics on CameraActivity. The result is reported to the
 * UI thread through PhotoSavedTask, which runs whether or not the save worked.
 */
package ru.zalritia.android.geocam.cam;

import java.io.File;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;

final class SavePhotoTask
    implements Runnable
{
  final PhotoSaveThread owner;
  private final File file;
  private final byte[] data;
  private final GeoPhoto photo;
  private final boolean autoMarker;
  private final boolean editShutter;

  SavePhotoTask(PhotoSaveThread owner, File file, byte[] data, GeoPhoto photo, boolean autoMarker, boolean editShutter)
  {
    this.owner = owner;
    this.file = file;
    this.data = data;
    this.photo = photo;
    this.autoMarker = autoMarker;
    this.editShutter = editShutter;
  }

  public final void run()
  {
    new GeoPhotoManager();
    // The final flag passed to saveImageFile is true only when the activity's orientation hint is
    // 0. If the image cannot be saved, every filing step is skipped.
    if (GeoPhotoManager.saveImageFile(this.file, this.data, this.photo, this.autoMarker, this.owner.owner.activity.mirrorPhoto, this.owner.owner.activity.getOrientationHint() == 0))
    {
      if (this.owner.owner.activity.imageCaptureIntent)
      {
        if (GeoPhotoManager.writePhoto(this.photo))
          this.owner.owner.activity.saveResultToUri(this.file);
      }
      else
      {
        // When no project is found, the image stays in the temp directory and no photo record is
        // written.
        ProjectInfo project = this.owner.owner.activity.projectResolver.forPhoto(this.photo);
        if (project != null)
        {
          // The image is moved into the project folder before the tag attachment and the write
          // use its path.
          File projectFile = new File(ProjectFiles.getGeophotosDirByName(project.name), this.photo.name);
          this.file.renameTo(projectFile);
          this.photo.path = projectFile.getPath();
          if (this.owner.owner.activity.preferences.getBoolean("add_tag_geophoto", false))
          {
            // Geoobject tags are attached only when the add_tag_geophoto preference is on. This
            // happens after the move, so the tags see the new path.
            CameraActivity.attachGeoobjects(project.name, this.photo);
          }
          if (GeoPhotoManager.writePhoto(this.photo))
            this.owner.owner.activity.runPhotoPreview(project, this.photo.name);
        }
      }
    }
    // shotCount advances whether or not saving worked, so the counter counts shots handled, not
    // files written.
    CameraActivity.shotCount = (1 + CameraActivity.shotCount);
    this.owner.owner.activity.runOnUiThread(new PhotoSavedTask(this, this.autoMarker, this.photo, this.editShutter));
  }
}
