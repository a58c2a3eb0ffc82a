/*
 * Click handler that leaves object mode and switches the camera screen's buttons back to the
 * photo-mode set. When the activity holds photo names, it also wipes the stored object list: it
 * blanks two preference strings, zeroes count_geoobject, drops the top overlay from both map
 * views, and clears the in-memory name and project lists before refreshing the count. All state
 * lives in shared CameraActivity fields, so these visibility changes must stay in step with the
 * other places that restore photo mode.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

import java.util.List;

import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.GeoUtils;

final class ClearAllClickListener implements View.OnClickListener
{
  /**
   * Activity whose package-visible fields this listener reads and changes directly.
   */
  final CameraActivity activity;
  
  ClearAllClickListener(CameraActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
      // leave object mode and restore photo mode controls
      activity.inObjectMode = false;
      
      activity.modeButton1.setVisibility ( View.GONE);
      activity.modeButton2.setVisibility ( View.GONE);
      activity.modeButton3.setVisibility ( View.GONE);
      activity.modeButton4.setVisibility ( View.GONE);
      activity.modeButton5.setVisibility ( View.GONE);
      activity.modeButton6.setVisibility ( View.GONE);
      activity.deleteButton.setVisibility( View.GONE);
      activity.markerButton.setVisibility( View.GONE);
      
      // The auto-marker button is shown only when the auto_marker preference is true; otherwise
      // its current visibility is left as it is.
      if (activity.preferences.getBoolean("auto_marker", false))
      {
        activity.autoMarkerButton.setVisibility(View.VISIBLE);
      }
      
      activity.saveButton.setVisibility ( View.GONE);
      activity.galleryButton.setVisibility ( View.GONE);
      activity.shutterButton.setVisibility (View.VISIBLE);
      // Zoom buttons appear only if the camera reports zoom support; the flash button field may be
      // null, so it is checked before use.
      if (activity.cameraParameters.isZoomSupported()) 
      {
        activity.zoomOutButton.setVisibility (View.VISIBLE);
        activity.zoomInButton.setVisibility  (View.VISIBLE);
      }
      if (activity.flashButton != null) activity.flashButton.setVisibility  (View.VISIBLE);

      activity.updatePhotoThumbnail(activity.selectedProject, activity.selectedPhotoName);
      activity.modeLabel.setText(StringIds.photo_mode);

      // A null or empty list skips this block, so a click with nothing collected changes no
      // preferences or overlays.
      if ((activity.photoNames != null) && (activity.photoNames.size() > 0))
      {
        activity.preferences
          .edit().putString("last_geoobjects_project", "")
          .putString("last_geoobjects", "").putInt("count_geoobject", 0).commit();
        
        List projectMapViewMarkerList = activity.osmMapView.getOverlays();
        int cp = projectMapViewMarkerList.size();
        // With two or more overlays only the last element is removed, e.g. size 3 removes index 2;
        // with one or none, the list is emptied only when GeoUtils.isValidLocation rejects
        // elements 0 and 2 of location.
        if (cp > 1)
        {
          projectMapViewMarkerList.remove(cp - 1);
        }
        else
        {
          if (!GeoUtils.isValidLocation(activity.location[0], activity.location[2]))
          {
            projectMapViewMarkerList.clear();
          }
        }
        List projectGoogleMapViewOverlayList = activity.googleMapView.getOverlays();
        cp = projectGoogleMapViewOverlayList.size();
        if (cp > 1)
        {
          projectGoogleMapViewOverlayList.remove(cp - 1);
        }
        else
        {
          if (!GeoUtils.isValidLocation(activity.location[0], activity.location[2]))
          {
            projectGoogleMapViewOverlayList.clear();
          }
        }
        
        // Names and projects are cleared together so the two parallel lists keep equal length
        // before showPhotoCount reads them.
        activity.photoNames.clear();
        activity.photoProjects.clear();

        activity.showPhotoCount();
      }
  }
}
