/*
 * Click handler that leaves object mode and restores the photo-mode buttons the same way the
 * clear-all handler does. It then removes one entry, at the static CameraActivity.currentIndex,
 * from the parallel photoProjects and photoNames lists. If entries remain, it rewrites the two
 * comma-joined preference strings from them; if none remain, it blanks those keys, zeroes
 * count_geoobject and trims the map overlays. The photo count and markers are refreshed on every
 * click.
 */
package ru.zalritia.android.geocam.cam;

import android.view.View;

import java.util.List;

import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.GeoUtils;

final class ClearLastClickListener implements View.OnClickListener
{
  final CameraActivity activity;
  
  ClearLastClickListener(CameraActivity activity)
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
          
    // The same currentIndex is removed from both lists so they stay aligned; it must lie in 0..c-1
    // when the list is non-empty, or remove throws.
    int c = activity.photoNames.size();
    if (c > 0)
    {
      activity.photoProjects.remove(CameraActivity.currentIndex);
      activity.photoNames.remove(CameraActivity.currentIndex);
      c--;
      if (c > 0)
      {
        // After removal currentIndex points at the new last element, e.g. three entries reduced to
        // two gives index 1.
        CameraActivity.currentIndex = c - 1;
        // Element 0 seeds each string and the loop appends the rest with commas, e.g. entries a
        // and b yield "a,b". The photoNames values go under last_geoobjects and the photoProjects
        // values under last_geoobjects_project.
        String projStr = (String)activity.photoNames.get(0);
        String namesStr = (String)activity.photoProjects.get(0);
        for(int i = 1; i < c; i++)
        {
          projStr = projStr + "," + (String)activity.photoNames.get(i);
          namesStr = namesStr + "," + (String)activity.photoProjects.get(i);
        }
        // count_geoobject is not changed in this branch; only the last-entry case below resets it.
        activity.preferences
          .edit().putString("last_geoobjects", projStr)
          .putString("last_geoobjects_project", namesStr).commit();
      }
      else
      {
        activity.preferences.edit().putString("last_geoobjects_project", "")
          .putString("last_geoobjects", "").putInt("count_geoobject", 0).commit();
        List projectMapViewMarkerList = activity.osmMapView.getOverlays();
        int cp = projectMapViewMarkerList.size();
        // Same overlay rule as clear-all: drop only the last overlay when two or more exist,
        // otherwise clear the list only if the stored location is not valid.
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
      }
    }
    // These refreshes run on every click, even when the list was already empty.
    activity.showPhotoCount();
    activity.refreshMarkers();
  }
}
