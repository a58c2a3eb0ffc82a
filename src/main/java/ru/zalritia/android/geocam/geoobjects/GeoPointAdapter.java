/*
 * Shows GeoPoint2 items as rows with name, latitude and longitude, plus the distance and bearing
 * from the row before for every row after the first. Each row is inflated once and its views are
 * kept in a GeoObjectHolder tag, so recycled rows are only refilled. The "meter_or_inch"
 * preference is read on each bind to choose metres or feet.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ViewIds;

public final class GeoPointAdapter extends BaseAdapter
{
  private Context context;
  /**
   * Must hold only GeoPoint2 objects, because getItem and getView cast every element.
   */
  private ArrayList items;
  
  public GeoPointAdapter(Context context, ArrayList items)
  {
    this.context = context;
    this.items = items;
  }

  @Override
  public final int getCount()
  {
    return items.size();
  }

  @Override
  public final Object getItem(int index)
  {
    return (GeoPoint2)items.get(index);
  }

  @Override
  public final long getItemId(int index)
  {
    // The position doubles as the id, so an id follows the position and not the item when the list
    // changes.
    return index;
  }

  @Override
  public final View getView(int index, View convertView, ViewGroup parent)
  {
    View view;
    GeoObjectHolder holder;
    
    // A null convertView means there is no row to recycle, so one is inflated and its views are
    // looked up once.
    if (convertView == null) { 
      LayoutInflater inflater = LayoutInflater.from(context);
      view = inflater.inflate(LayoutIds.Y, parent, false);
      
      holder = new GeoObjectHolder();
      holder.nameView = (TextView)view.findViewById(ViewIds.cI);
      holder.latitudeView = (TextView)view.findViewById(ViewIds.fe);
      holder.longitudeView = (TextView)view.findViewById(ViewIds.fg);
      holder.distanceView = (TextView)view.findViewById(ViewIds.bR);
      holder.bearingView = (TextView)view.findViewById(ViewIds.o);
      
      view.setTag(holder);
    }
    else {
      view = convertView;
      holder = (GeoObjectHolder)view.getTag();
    }
    
    GeoPoint2 point = (GeoPoint2)items.get(index);
    holder.nameView.setText(point.name);
    holder.latitudeView.setText(Float.toString(point.latitude));
    holder.longitudeView.setText(Float.toString(point.longitude));
    
    // Needs an item at index-1, so row 2, for example, is measured from row 1.
    if (index > 0) {
      Location prevLoc = new Location("1");
      prevLoc.setLatitude(point.latitude);
      prevLoc.setLongitude(point.longitude);
      
      Location nextLoc = new Location("2");
      // point now refers to the earlier item, because the current item's coordinates have already
      // been copied into prevLoc.
      point = (GeoPoint2)items.get(index-1);
      nextLoc.setLatitude(point.latitude);
      nextLoc.setLongitude(point.longitude);
    
      // Distance and bearing are measured from the previous point to this one
      float distance = nextLoc.distanceTo(prevLoc);

      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
      String units = settings.getString("meter_or_inch", App.units);

      // Any setting other than App.units shows feet, e.g. 1 m becomes about 3.28.
      if (!units.equals(App.units))
        distance *= 3.28084f;

      // Three decimals, so 1000 m shows as 1000.000, or 3280.840 in feet. String.format uses the
      // default locale, so the separator may be a comma.
      holder.distanceView.setText(String.format("%.3f", distance));

      // Degrees east of true north along the shortest path. The value can be negative, for example
      // about -90.0 when heading west.
      float bearing = nextLoc.bearingTo(prevLoc);
      holder.bearingView.setText(String.format("%.1f", bearing));
    }
    else {
      // The first row has no earlier point to measure from.
      holder.distanceView.setText("--");
      holder.bearingView.setText("--");
    }
        
    return view;
  }
}
