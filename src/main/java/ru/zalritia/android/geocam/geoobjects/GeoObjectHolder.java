/*
 * Holds a point row's five text views so that a recycled row needs no new view lookups.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.widget.TextView;

final class GeoObjectHolder 
{
  TextView nameView;
  TextView latitudeView;
  TextView longitudeView; 
  TextView distanceView; 
  TextView bearingView;
}
