/*
 * Handles a tap on a grid icon: it hides the grid, stores the chosen icon's code in
 * CreateGeoobjects.iconCode and sets the icon button's background to the matching drawable.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import ru.zalritia.android.geocam.App;

final class GridItemClickListener implements AdapterView.OnItemClickListener
{
  final CreateGeoobjects owner;
  private final GridView grid;
  private final ImageButton button;
  private final int setIndex;
  
  GridItemClickListener (CreateGeoobjects owner, GridView view, ImageButton iconButton, int index)
  {
    this.owner = owner;
    grid = view;
    button = iconButton;
    setIndex = index;
  }
  
  @Override
  public final void onItemClick(AdapterView parent, View view, int index, long id)
  {
    grid.setVisibility(View.INVISIBLE);
    
    // index is the grid position and must lie inside iconIds.
    CreateGeoobjects.iconCode = CreateGeoobjects.iconCodeOf(CreateGeoobjects.iconIds[index]);
      
    // The drawable sits at setIndex plus the marker offset for the new code, which is why iconCode
    // is assigned first.
    button.setBackgroundResource(App.iconIdsSet2[setIndex+App.markerIndex(0,CreateGeoobjects.iconCode)]);
  }
}
