/*
 * Draws a labelled polygon onto an Android canvas and measures it. Each drawArea call closes the
 * screen outline by repeating its first point, fills and strokes that outline, then passes the
 * latitude/longitude pairs to computeArea and computePerimeter. It writes the name, area and
 * perimeter at the average of the screen points. The unit suffixes are read from resources once,
 * when the class loads, and a shared preference picks metric or imperial text on each draw.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.maps.MapView;

import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.StringIds;

public final class AreaOverlay {



	/**
	 * Both unit strings are fetched once, at class initialisation, so App.getContext() must
	 * already return a context before this class is first touched.
	 */
	private static final String metricUnit = App.getContext().getResources().getString(StringIds.metricUnit);
	private static final String imperialUnit = App.getContext().getResources().getString(StringIds.imperialUnit);
	
	/**
	 * Shoelace area on a flat projection, about 111111 m per degree; fewer than three points give
	 * 0. Pairs are latitude then longitude; longitude is scaled by the cosine of the latitude.
	 */
	public static double computeArea(float... coords) {
		double floatArea = 0;

		// An odd trailing value is dropped by the integer division: 7 values give 3 points.
		int pointNumber = coords.length / 2;

		if (pointNumber < 3) {
			return floatArea;
		}

		// One extra slot holds a copy of the first point, so the summing loop can read i + 1
		// without wrapping the index.
		float x[] = new float[pointNumber + 1];
		float y[] = new float[pointNumber + 1];

		for (int i = 0; i < pointNumber; i++) {
			// Worked example: a square with corners 0.001 degrees apart at the equator, where the
			// cosine is 1, maps to sides of about 111.1 units, so the result is about 12345.7.
			y[i] = coords[i * 2] * 111111.0F;

			x[i] = (float) (coords[i * 2 + 1] * 111111.0F
					* Math.cos(coords[i * 2] * 0.017453292F));
		}

		x[pointNumber] = x[0];
		y[pointNumber] = y[0];

		for (int i = 0; i < pointNumber; i++) {
			// Each term is twice the signed trapezoid between an edge and the x axis. Clockwise
			// and counter-clockwise vertex orders give opposite signs, which the abs below
			// removes.
			floatArea += (y[i] - y[i + 1]) * (x[i] + x[i + 1]);
		}

		floatArea = Math.abs(floatArea * 0.5);

		return floatArea;
	}

	/**
	 * vector holds Integer screen x,y pairs and coords holds Float latitude/longitude pairs for
	 * the same vertices in the same order. arr[1], arr[2] and arr[3] give red, green and blue.
	 * vector must hold at least one point, and coords at least as many pairs as vector held on
	 * entry, or the gets and casts throw.
	 */
	public static void drawArea(String name, int[] arr, Canvas canvas,
			ArrayList vector, ArrayList coords) {

		// Appends the first point to the caller's list so the path closes on it; the list keeps
		// these two extra entries after the call returns.
		vector.add(vector.get(0));
		vector.add(vector.get(1));

		Paint paint = new Paint();
		paint.setARGB(50, arr[1], arr[2], arr[3]);
		paint.setStrokeWidth(2.0f);
		paint.setStyle(Paint.Style.FILL);

		Path path = new Path();
		// size counts the closing point too. coordsArr therefore gets one pair fewer and holds
		// each geographic vertex once, while centerArr keeps the repeated first point.
		int size = vector.size() / 2;
		float[] coordsArr = new float[(size - 1) * 2];
		int[] centerArr = new int[size * 2];

		for (int i = 0; i < size; i++) {

			if (i == 0) {
				path.moveTo(((Integer) vector.get(i * 2)).intValue(),((Integer) vector.get(i * 2 + 1)).intValue());
			} else {
				path.lineTo(((Integer) vector.get(i * 2)).intValue(),((Integer) vector.get(i * 2 + 1)).intValue());
			}

			if (i < (size - 1)) {
				coordsArr[i * 2] = (Float) coords.get(i * 2);
				coordsArr[i * 2 + 1] = (Float) coords.get(i * 2 + 1);
			}
			centerArr[i * 2]     = (Integer) vector.get(i * 2);
			centerArr[i * 2 + 1] = (Integer) vector.get(i * 2 + 1);
		}

		canvas.drawPath(path, paint);

		// The same path is drawn twice: first a fill at alpha 50, then a fully opaque outline on
		// top of it.
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(255, arr[1], arr[2], arr[3]);
		canvas.drawPath(path, paint);

		double area = computeArea(coordsArr);
		float perimeter = computePerimeter(coordsArr);

		// The label anchor averages centerArr, where the first vertex appears twice. The screen
		// triangle (0,0), (30,0), (0,30) gives (7.5, 7.5), not (10, 10).
		float[] center = screenCenterOf(centerArr);

		Paint textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(12);
		textPaint.setColor(Color.BLACK);
		canvas.drawText(name, center[0], center[1], textPaint);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		// Metric text is used when the stored value equals App.units, which is also the default
		// when nothing is stored. Any other value selects imperial text, with the area scaled by
		// the square of the factor used for the perimeter.
		if(pref.getString("meter_or_inch", App.units).equals(App.units)){
		canvas.drawText(String.format("S = %.1f%s\u00B2", area, metricUnit),
				center[0], center[1] + 15, textPaint);
		canvas.drawText(String.format("P = %.1f%s", perimeter, metricUnit), center[0],
				center[1] + 30, textPaint);
		}else{
			canvas.drawText(String.format("S = %.1f%s\u00B2", area*3.28083992f*3.28083992f, imperialUnit),
					center[0], center[1] + 15, textPaint);
			canvas.drawText(String.format("P = %.1f%s", perimeter*3.28084f, imperialUnit), center[0],
					center[1] + 30, textPaint);
		}
	}

	/**
	 * Follows the same steps as the overload above; the MapView is used only to choose the label
	 * colour.
	 */
	public static void drawArea(String name, int[] arr, MapView view,
			Canvas canvas, ArrayList vector, ArrayList coords) {

		vector.add(vector.get(0));
		vector.add(vector.get(1));

		Paint paint = new Paint();
		paint.setARGB(50, arr[1], arr[2], arr[3]);
		paint.setStrokeWidth(2.0f);
		paint.setStyle(Paint.Style.FILL);

		Path path = new Path();
		int size = vector.size() / 2;
		float[] coordsArr = new float[(size - 1) * 2];
		int[] centerArr = new int[size * 2];

		for (int i = 0; i < size; i++) {

			if (i == 0) {
				path.moveTo(((Integer) vector.get(i * 2)).intValue(),((Integer) vector.get(i * 2 + 1)).intValue());
			} else {
				path.lineTo(((Integer) vector.get(i * 2)).intValue(),((Integer) vector.get(i * 2 + 1)).intValue());
			}

			if (i < (size - 1)) {
				coordsArr[i * 2] = (Float) coords.get(i * 2);
				coordsArr[i * 2 + 1] = (Float) coords.get(i * 2 + 1);
			}
			centerArr[i * 2]     = (Integer) vector.get(i * 2);
			centerArr[i * 2 + 1] = (Integer) vector.get(i * 2 + 1);
		}

		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(255, arr[1], arr[2], arr[3]);
		canvas.drawPath(path, paint);

		double area = computeArea(coordsArr);
		float perimeter = computePerimeter(coordsArr);

		float[] center = screenCenterOf(centerArr);

		Paint textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(12);
		// Text is white over satellite imagery and black otherwise.
		if (!view.isSatellite()) {
			textPaint.setColor(Color.BLACK);
		} else {
			textPaint.setColor(Color.WHITE);
		}
		canvas.drawText(name, center[0], center[1], textPaint);


		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		if(pref.getString("meter_or_inch", App.units).equals(App.units)){
			canvas.drawText(String.format("S = %.1f%s\u00B2", area, metricUnit),
					center[0], center[1] + 15, textPaint);
			canvas.drawText(String.format("P = %.1f%s", perimeter, metricUnit), center[0],
					center[1] + 30, textPaint);
		}else{
			canvas.drawText(String.format("S = %.1f%s\u00B2", area*3.28083992f*3.28083992f, imperialUnit),
					center[0], center[1] + 15, textPaint);
			canvas.drawText(String.format("P = %.1f%s", perimeter*3.28084f, imperialUnit), center[0],
					center[1] + 30, textPaint);
		}
	}

	/**
	 * Arithmetic mean of integer x,y pairs, returned as floats so that halves survive.
	 */
	private static float[] screenCenterOf(int... coords) {

		float[] center = new float[2];
		int pointNumber = coords.length / 2;

		float sumX = 0;
		float sumY = 0;

		for (int i = 0; i < pointNumber; i++) {

			sumX += coords[i * 2];
			sumY += coords[i * 2 + 1];
		}

		center[0] = sumX / pointNumber;
		center[1] = sumY / pointNumber;

		return center;
	}

	/**
	 * Location.distanceTo gives metres between latitude/longitude points. Three or more points
	 * give the length of the closed ring, and exactly two give a single segment that is not
	 * doubled. Fewer than two give 0.
	 */
	public static float computePerimeter(float... coords) {

		int pointNumber = coords.length / 2;

		float perimetr = 0;

		if (pointNumber > 2) {
			// i runs up to pointNumber inclusive, and at i == pointNumber the else branch joins
			// the last point back to the first. For a triangle A, B, C this sums AB, BC and CA.
			for (int i = 1; i < pointNumber + 1; i++) {
				/* Distance from the previous vertex; the last step closes the ring */
				Location A = new Location("p1");
				Location B = new Location("p2");

				if (i < pointNumber) {
					A.setLatitude(coords[(i - 1) * 2]);
					A.setLongitude(coords[(i - 1) * 2 + 1]);
					B.setLatitude(coords[i * 2]);
					B.setLongitude(coords[i * 2 + 1]);
				} else {
					A.setLatitude(coords[(i - 1) * 2]);
					A.setLongitude(coords[(i - 1) * 2 + 1]);
					B.setLatitude(coords[0]);
					B.setLongitude(coords[1]);
				}
				perimetr = perimetr + B.distanceTo(A);
			}
			return perimetr;
		} else if (pointNumber == 2) {
			Location A = new Location("p1");
			Location B = new Location("p2");
			A.setLatitude(coords[0]);
			A.setLongitude(coords[1]);
			B.setLatitude(coords[2]);
			B.setLongitude(coords[3]);

			perimetr = B.distanceTo(A);

			return perimetr;
		}

		return perimetr;
	}

	/**
	 * Per-component mean of float pairs. With coords laid out as in computeArea, it gives the mean
	 * latitude followed by the mean longitude.
	 */
	public static float[] centerOf(float... coords) {

		float[] center = new float[2];
		int pointNumber = coords.length / 2;

		float sumX = 0;
		float sumY = 0;

		for (int i = 0; i < pointNumber; i++) {

			sumX += coords[i * 2];
			sumY += coords[i * 2 + 1];
		}

		center[0] = sumX / pointNumber;
		center[1] = sumY / pointNumber;

		return center;
	}
}
