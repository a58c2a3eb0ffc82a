/*
 * Converts and formats coordinates for display. Degree values become integer micro-degrees for map
 * points, and a Geocoder lookup turns a micro-degree pair into a single address line. Latitude,
 * longitude, distances and whole points are turned into text. formatCoordinates and
 * formatLongitude both read the "format_coordinate" preference and compare it against two resource
 * strings. A match selects decimal degrees or DMS, "UTM" selects the spaced UTM text, and any
 * other value selects the short grid form, both of which use toUtm; distances follow the
 * "meter_or_inch" preference.
 */
package ru.zalritia.android.geocam.coords;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.List;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.geoobjects.GeoPoint2;

public final class GeoUtils
{
  /**
   * Both patterns take a hemisphere letter first; the decimal form prints six decimals, the DMS
   * form whole degrees, minutes and seconds printed with no decimals.
   */
  public static String decimalDegreeFormat;
  public static String dmsFormat;

  static
  {
    decimalDegreeFormat = "%c%.6f\u02DA";
    dmsFormat = "%c%d\u02DA %d' %.0f\"";
  }

  /**
   * Truncates toward zero, so 1.5 gives 1500000 and -1.5 gives -1500000; fractions below one
   * micro-degree are dropped.
   */
  public static int toMicroDegrees(double degrees)
  {
    return (int)(degrees * 1000000);
  }

  /** Получить адрес по координатам */
  public static String getAddress(Context context, int latE6, int lngE6)
  {
    Geocoder geo = new Geocoder(context);
    // Back to degrees, e.g. 55750000 becomes 55.75; only one result is requested from the
    // geocoder.
    double latitude = ((double)latE6) / 1000000;
    double longitude = ((double)lngE6) / 1000000;

    // Stays null if the lookup throws IOException, so a failed lookup returns null rather than
    // throwing, the same as an empty result.
    List<Address> list = null;
    try
    {
      list = geo.getFromLocation(latitude, longitude, 1);
    }
    catch (IOException e)
    {
    }

    if (list != null)
    {
      if (list.size() > 0)
      {
        Address address = list.get(0);
        StringBuilder sb = new StringBuilder();
        int index = address.getMaxAddressLineIndex();
        // The address lines are joined with ", "; an address without lines gives null.
        if (index >= 0)
        {
          sb.append(address.getAddressLine(0));
          for (int i = 1; i <= index; i++)
          {
            sb.append(", ").append(address.getAddressLine(i));
          }
          return sb.toString();
        }
      }
    }
    return null;
  }

  public static String getAddress(Context context, GeoPoint p)
  {
    return getAddress(context, p.getLatitudeE6(), p.getLongitudeE6());
  }

  /**
   * Only the exact pair (0, 0) is treated as no fix; any other pair counts as valid, even
   * out-of-range values.
   */
  public static boolean isValidLocation(double latitude, double longitude)
  {
    return latitude != 0 || longitude != 0;
  }

  /** преобразует geoPoint */
  public static GeoPoint toGeoPoint(double latitude, double longitude)
  {
    // Uses the same truncating E6 conversion as toMicroDegrees.
    return new GeoPoint((int)(latitude * 1000000), (int)(longitude * 1000000));
  }

  public static org.osmdroid.util.GeoPoint toOsmPoint(double latitude, double longitude)
  {
    return new org.osmdroid.util.GeoPoint((int)(latitude * 1000000), (int)(longitude * 1000000));
  }

  public static String formatCoordinates(double latitude, double longitude)
  {
    String sResult = "";
    // The preference default is the degrees text itself, so an unset preference gives decimal
    // degrees.
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
    String sStr = App.getContext().getResources().getString(StringIds.coordinateFormatDegrees);

    String sStr2 = App.getContext().getResources().getString(StringIds.coordinateFormatDms);

    String format = sharedPref.getString("format_coordinate", sStr);
    // Only the latitude is written in the two degree branches, with N or S and its absolute value;
    // formatLongitude gives the longitude in the same style.
    if (format.equals(sStr))
    {
      double a = Math.abs(latitude);
      sResult = String.format(decimalDegreeFormat, latitude >= 0 ? 'N' : 'S', a);
    }
    else if (format.equals(sStr2))
    {
      double dd = Math.abs(latitude);

      // Example: 55.5 gives d = 55, f = 0.5 * 3600 = 1800 seconds, m = 30, then f = 0 after the
      // int cast drops the fractional seconds, so the text is N55˚ 30' 0".
      int d = (int)dd;
      float f = (float)(dd - d) * 3600;
      int m = (int)(f / 60.0);
      f = (int)(f - m * 60);
      sResult = String.format(dmsFormat, latitude >= 0 ? 'N' : 'S', d, m, f);
    }
    else if (format.equals("UTM"))
    {
      // Zone and band first, then easting and northing separated by spaces, e.g. zone 37 and band
      // U give "37U <easting> <northing>".
      String[] a = toUtm(latitude, longitude);
      sResult += a[2] + a[3] + " " + a[0] + " " + a[1];
    }
    else
    {
      // Keeps only the last five digits of easting and northing and joins everything without
      // spaces; an easting of "412345" becomes "12345", while shorter values are kept whole.
      String[] a = toUtm(latitude, longitude);
      String x = a[0], y = a[1];
      if (x.length() > 5)
        x = x.substring(x.length() - 5);
      if (y.length() > 5)
        y = y.substring(y.length() - 5);
      sResult += a[2] + a[3] + x + y;
    }
    return sResult;
  }

  // возвращает {восток, север, зона, полоса широты}
  private static String[] toUtm(double latitude, double longitude)
  {
    String[] result = new String[4];

    // Example: longitude 37.6 gives (int)6.27 + 31 = 37; -3.7 gives (int)-0.62 = 0, plus 30 = 30.
    // The split on sign is needed because the cast truncates toward zero for negative values.
    double zone = longitude >= 0 ? (int)(longitude / 6) + 30 + 1 : (int)(longitude / 6) + 30;
    // Example: latitude 55.75 gives 6 + 11 = 17, the letter U; -33.9 gives -4 + 10 = 6, the letter
    // H. Latitude 80 and above, or -80 and below, gives an index outside 1..20 and an empty band.
    int bandIndex = latitude >= 0 ? (int)(latitude / 8) + 11 : (int)(latitude / 8) + 10;
    String band = (bandIndex >= 1 && bandIndex <= 20)
      ? Character.toString("CDEFGHJKLMNPQRSTUVWX".charAt(bandIndex - 1))
      : "";

    // Central meridian of the zone in radians: zone 37 gives (37 - 31) * 6 + 3 = 39 degrees, zone
    // 30 gives -((30 - 30) * 6 + 3) = -3 degrees.
    double centMer = (zone > 30 ? (zone - 31) * 6 + 3 : -((30 - zone) * 6 + 3)) * Math.PI / 180;
    double lat = Math.PI * latitude / 180;
    double longgg = Math.PI * longitude / 180;

    // n and M depend on latitude only; easting and northing below add powers of the longitude
    // offset from the central meridian to them.
    double n = 6378137 / Math.pow(1 - 0.006694380004260814 * Math.pow(Math.sin(lat), 2), 0.5);
    double M =
      6.367449145800845E06 * lat - 16038.508696860774 * Math.sin(2 * lat) + 16.832613334334404 * Math.sin(4 * lat) - 0.021984404273757353 * Math.sin(6 * lat)
        + 3.1148371319282946e-05 * Math.sin(8 * lat);
    double deltaLongitude = longgg - centMer;

    // A point on the central meridian has deltaLongitude 0 and so gets an easting of exactly
    // 500000.
    double utmeasting = 0.9996 * n * Math.cos(lat) * deltaLongitude + 0.9996 * n * Math.pow(Math.cos(lat), 3) / 6
      * (1 - Math.pow(Math.tan(lat), 2) + 0.00673949675658689 * Math.pow(Math.cos(lat), 2))
      * Math.pow(deltaLongitude, 3) + 500000;

    double northingBase = M * 0.9996 + 0.9996 * n * Math.sin(2 * lat) / 4 * Math.pow(deltaLongitude, 2);
    double quarticCoef = n * 0.9996 * Math.sin(lat) * Math.pow(Math.cos(lat), 3) / 24;
    double quarticTerm = 5 - Math.pow(Math.tan(lat), 2) + 0.060655470809282006 * Math.pow(Math.cos(lat), 2);
    double quarticFactor = (Math.pow(Math.cos(lat), 4) * 0.00018168326612818083 + quarticTerm) * quarticCoef;
    double utmnorthing = Math.pow(deltaLongitude, 4) * quarticFactor + northingBase;

    // South of the equator the series gives a negative northing; adding 10000000 keeps it
    // positive.
    utmnorthing = ((utmnorthing < 0) ? utmnorthing + 10000000 : utmnorthing);

    // Both values are rounded to whole units by %.0f.
    result[0] = String.format("%.0f", utmeasting);
    result[1] = String.format("%.0f", utmnorthing);

    result[2] = Integer.toString((int) zone);
    result[3] = band;
    return result;
  }

  /**
   * Mirrors the two degree branches of formatCoordinates with E or W instead of N or S; UTM and
   * any other format give an empty string.
   */
  public static String formatLongitude(double x)
  {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
    String sStr = App.getContext().getResources().getString(StringIds.coordinateFormatDegrees);
    String sStr2 = App.getContext().getResources().getString(StringIds.coordinateFormatDms);

    String format = sharedPref.getString("format_coordinate", sStr);
    if (format.equals(sStr))
    {
      double a = Math.abs(x);
      return String.format(decimalDegreeFormat, x >= 0 ? 'E' : 'W', a);
    }
    else if (format.equals(sStr2))
    {
      double dd = Math.abs(x);

      int d = (int)dd;
      float f = (float)(dd - d) * 3600;
      int m = (int)(f / 60.0);
      f = (int)(f - m * 60);
      return String.format(dmsFormat, x >= 0 ? 'E' : 'W', d, m, f);
    }
    else
    {
      return "";
    }
  }

  public static String formatAngle(double x)
  {
    return String.format("%.2f", x);
  }

  public static String formatDistance(double x)
  {
    // Any stored unit other than App.units multiplies by 3.28084 before formatting, so 10 becomes
    // "32.8"; String.format uses the default locale, so the decimal separator may be a comma.
    if (!PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("meter_or_inch", App.units).equals(App.units))
    {
      return String.format("%.1f", x * 3.28084f);
    }
    else
    {
      return String.format("%.1f", x);
    }
  }

  /**
   * Builds one semicolon-separated record: name, latitude, its accuracy, longitude, its accuracy,
   * altitude, its accuracy and height, ending with a semicolon. Accuracies and altitude go through
   * formatDistance and follow the unit preference; height is appended as is.
   */
  public static String formatPoint(GeoPoint2 geoPoint2)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(geoPoint2.name);
    sb.append(";");
    sb.append(String.format("%.6f", geoPoint2.latitude));
    sb.append(";");
    sb.append(formatDistance(geoPoint2.latitudeAccuracy));
    sb.append(";");
    sb.append(String.format("%.6f", geoPoint2.longitude));
    sb.append(";");
    sb.append(formatDistance(geoPoint2.longitudeAccuracy));
    sb.append(";");
    sb.append(formatDistance(geoPoint2.altitude));
    sb.append(";");
    sb.append(formatDistance(geoPoint2.altitudeAccuracy));
    sb.append(";");
    sb.append(geoPoint2.height);
    sb.append(";");

    return sb.toString();
  }
}
