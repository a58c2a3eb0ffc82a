/*
 * Records the chosen object type. It checks the row in the adapter, sets
 * CreateGeoobjects.objectType and, depending on selectionMode, saves the choice under
 * "geoobject_type" and calls owner.updateType().
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class TypeSelectClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;
  private final String[] types;
  private final ObjectTypeAdapter adapter;

  TypeSelectClickListener(CreateGeoobjects owner, ObjectTypeAdapter adapter, String[] typeNames)
  {
    this.owner = owner;
    this.adapter = adapter;
    types = typeNames;
  }

  // The first three entries are stored by number, the others by their type name
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    adapter.setSelectedIndex(which);
    // Any other mode only moves the check mark and leaves objectType unchanged.
    switch (CreateGeoobjects.selectionMode)
    {
    case -1:
      if (which < 3) {
        // Rows 0 to 2 give types 1 to 3, so row 1 saves "2".
        CreateGeoobjects.objectType = (which + 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.getApplicationContext());
        SharedPreferences.Editor localEditor = prefs.edit();
        String typeRes = Integer.toString(CreateGeoobjects.objectType);
        localEditor.putString("geoobject_type", typeRes).commit();
        // Row 2, which is type 3, is saved but does not call updateType.
        if (which != 2) {
          owner.updateType();
        }
      } else {
        // Row 3 gives type 3, and every later row gives type 4.
        if (which == 3) {
          CreateGeoobjects.objectType = 3;
        } else {
          CreateGeoobjects.objectType = 4;
        }
        // which must be a valid index into types, because the row's name is saved as the
        // preference value.
        String selectedType = types[which];
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.getApplicationContext());
        SharedPreferences.Editor localEditor = prefs.edit();
        localEditor.putString("geoobject_type", selectedType).commit();
      }
      break;
      
    case 0: 
      // Every row is stored by number here, and updateType always runs.
      CreateGeoobjects.objectType = (which + 1);
      SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(owner.getApplicationContext());
      SharedPreferences.Editor localEditor2 = prefs2.edit();
      String typeRes2 = Integer.toString(CreateGeoobjects.objectType);
      localEditor2.putString("geoobject_type", typeRes2).commit();
      owner.updateType();
      break;
      
    case 1: 
      // Sets type 3 without saving a preference.
      CreateGeoobjects.objectType = 3;
      break;
      
    case 2: 
      // The row's name is saved as the preference value.
      CreateGeoobjects.objectType = 4;
      String description = types[which];
      SharedPreferences prefs3 = PreferenceManager.getDefaultSharedPreferences(owner.getApplicationContext());
      SharedPreferences.Editor localEditor3 = prefs3.edit();
      localEditor3.putString("geoobject_type", description).commit();
      break;
      
    }
  }
}
