/*
 * Takes the chosen list position as the map type, closes the dialog, saves the type under
 * "type_map" and applies it to the owner.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.zalritia.android.geocam.App;

final class MapTypeClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;

  MapTypeClickListener(CreateGeoobjects owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    owner.mapType = which; 
    dialog.cancel();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
    SharedPreferences.Editor editor = prefs.edit();
    // commit writes synchronously, so the value is stored before applyMapType runs.
    editor.putInt("type_map", owner.mapType).commit();
    owner.applyMapType();
  }
}
