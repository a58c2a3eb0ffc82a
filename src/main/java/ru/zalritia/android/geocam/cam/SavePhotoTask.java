package ru.zalritia.android.geocam.cam;

import java.io.File;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;

/**
 * Writes the image to disk, then stores it for the caller's URI or the resolved project.
 */
final class SavePhotoTask
    implements Runnable
{
  final PhotoSaveThread owner;
  private final File file;
  private final byte[] data;
  private final GeoPhoto photo;
  private final boolean autoMarker;
  private final boolean editShutter;

  SavePhotoTask(PhotoSaveThread paramPhotoSaveThread, File paramFile, byte[] paramArrayOfByte, GeoPhoto paramGeoPhoto, boolean paramBoolean1, boolean paramBoolean2)
  {
    this.owner = paramPhotoSaveThread;
    this.file = paramFile;
    this.data = paramArrayOfByte;
    this.photo = paramGeoPhoto;
    this.autoMarker = paramBoolean1;
    this.editShutter = paramBoolean2;
  }

  public final void run()
  {
    new GeoPhotoManager();
    // On a failed write nothing is stored, but shotCount still rises and the completion task still
    // runs.
    if (GeoPhotoManager.saveImageFile(this.file, this.data, this.photo, this.autoMarker, this.owner.owner.activity.mirrorPhoto, this.owner.owner.activity.getOrientationHint() == 0))
    {
      if (this.owner.owner.activity.imageCaptureIntent)
      {
        if (GeoPhotoManager.writePhoto(this.photo))
          this.owner.owner.activity.saveResultToUri(this.file);
      }
      else
      {
        ProjectInfo localProjectInfo = this.owner.owner.activity.projectResolver.forPhoto(this.photo);
        if (localProjectInfo != null)
        {
          // The image is moved into the project folder before the tag attachment and the write
          // use its path.
          File localFile = new File(ProjectFiles.getGeophotosDirByName(localProjectInfo.name), this.photo.name);
          this.file.renameTo(localFile);
          this.photo.path = localFile.getPath();
          if (this.owner.owner.activity.preferences.getBoolean("add_tag_geophoto", false))
          {
            CameraActivity localCameraActivity = this.owner.owner.activity;
            CameraActivity.attachGeoobjects(localProjectInfo.name, this.photo);
          }
          if (GeoPhotoManager.writePhoto(this.photo))
            this.owner.owner.activity.runPhotoPreview(localProjectInfo, this.photo.name);
        }
      }
    }
    // Counts every attempt so the saved/total counter stays in step with the shots taken.
    CameraActivity.shotCount = (1 + CameraActivity.shotCount);
    this.owner.owner.activity.runOnUiThread(new PhotoSavedTask(this, this.autoMarker, this.photo, this.editShutter));
  }
}
