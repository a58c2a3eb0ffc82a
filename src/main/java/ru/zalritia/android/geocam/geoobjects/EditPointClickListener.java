/*
 * Applies typed latitude and longitude to the point at CreateGeoobjects.pointIndex. It runs
 * prepareEdit, changes the point, writes it back to the shared points list, then refreshes, clears
 * the selection, rebuilds dialog 1 and cancels this dialog.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;
import android.widget.EditText;

final class EditPointClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;
  private final EditText latitudeEdit;
  private final EditText longitudeEdit;

  EditPointClickListener(CreateGeoobjects owner, EditText latitude, EditText longitude)
  {
    this.owner = owner;
    latitudeEdit = latitude;
    longitudeEdit = longitude;
  }

  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    CreateGeoobjects.prepareEdit();
    // pointIndex must be a valid index into points, or get throws.
    GeoPoint2 point = (GeoPoint2)CreateGeoobjects.points.get(CreateGeoobjects.pointIndex);
      
    String latStr = latitudeEdit.getText().toString();
    // An empty field or text that is not a number keeps the old value.
    if (latStr.length() > 0)
    {
      try
      {
        // Values are parsed as float, which keeps about seven significant digits, so "55.7512345"
        // is stored as roughly 55.751236.
        point.latitude = Float.parseFloat(latStr);
      }
      catch (NumberFormatException e)
      {
      }
    }
    
    String longStr = longitudeEdit.getText().toString();
    if (longStr.length() > 0)
    {
      try
      {
        point.longitude = Float.parseFloat(longStr);
      }
      catch (NumberFormatException e)
      {
      }
    }
    
    CreateGeoobjects.points.set(CreateGeoobjects.pointIndex, point);
    CreateGeoobjects.refreshObjects();
    CreateGeoobjects.clearSelection();

    // Removing dialog 1 before showing it makes it rebuild from the edited data rather than show
    // cached contents.
    owner.removeDialog(1);
    owner.showDialog(1);
    
    dialog.cancel();
  }
}
