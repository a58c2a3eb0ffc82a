/*
 * Click handler that either starts entering object mode or leaves it. Outside object mode it
 * checks the default geoobjects directory and free external storage. It shows a toast and stops if
 * the directory already lists nine or more entries or if fewer than 60,000,000 bytes are free;
 * otherwise it shows activity dialog 4. Inside object mode it clears inObjectMode and restores the
 * photo-mode buttons like the clear handlers, without touching collected photos or preferences.
 */
package ru.zalritia.android.geocam.cam;

import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.StringIds;

final class ModeToggleClickListener implements View.OnClickListener
{
  final CameraActivity activity;

  ModeToggleClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    File dir = ProjectFiles.getGeoobjectsDirByName("default");
    if (!activity.inObjectMode)
    {
      String[] allGeoPhotos = dir.list();
      // Counts every name that list returns, not only photos; 9 entries is already enough to
      // refuse.
      if (allGeoPhotos.length >= 9)
      {
        Toast.makeText(App.getContext(), StringIds.error_10limit, Toast.LENGTH_SHORT).show();
      }
      else
      {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Block size is cast to long before multiplying so large storage does not overflow int;
        // e.g. 4096 bytes times 20,000 blocks gives 81,920,000, which passes the check.
        long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        if (bytesAvailable < 60000000)
        {
          // error size memory
          Toast.makeText(App.getContext(), StringIds.insufficiently_memory, Toast.LENGTH_SHORT).show();
        }
        else
        {
          activity.showDialog(4);
        }
      }
    }
    // If already in object mode, just switch back to regular photo mode:
    else
    {
      activity.inObjectMode = false;
      activity.modeButton1.setVisibility ( View.GONE);
      activity.modeButton2.setVisibility ( View.GONE);
      activity.modeButton3.setVisibility ( View.GONE);
      activity.modeButton4.setVisibility ( View.GONE);
      activity.modeButton5.setVisibility ( View.GONE);
      activity.modeButton6.setVisibility ( View.GONE);
      activity.deleteButton.setVisibility ( View.GONE);
      activity.markerButton.setVisibility ( View.GONE);
      if (activity.preferences.getBoolean("auto_marker", false))
      {
        activity.autoMarkerButton.setVisibility(View.VISIBLE);
      }
      activity.saveButton.setVisibility ( View.GONE);
      activity.galleryButton.setVisibility ( View.GONE);
      activity.shutterButton.setVisibility (View.VISIBLE);
      if (activity.cameraParameters.isZoomSupported()) 
      {
        activity.zoomOutButton.setVisibility (View.VISIBLE);
        activity.zoomInButton.setVisibility  (View.VISIBLE);
      }
      if (activity.flashButton != null) activity.flashButton.setVisibility  (View.VISIBLE);
      activity.updatePhotoThumbnail(activity.selectedProject, activity.selectedPhotoName);
      activity.modeLabel.setText(StringIds.photo_mode);
    }
  }
}
