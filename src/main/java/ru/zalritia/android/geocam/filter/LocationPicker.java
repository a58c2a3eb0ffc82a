/*
 * Lets the user choose a filter's map area on a Google map or an osmdroid map, normally hosted
 * inside an Editor parent. The shared ContentValues hold the centre as lat and lon in
 * microdegrees, the lat_span and lon_span extents, and an all-day flag in bit 0 of states.
 * restoreViewport pushes these values into both maps, applyMapType shows the map picked in the
 * type_map preference and copies the viewport across, and save reads the area back from whichever
 * map is visible. save runs on back and on pause when this is the Editor's current activity.
 */
package ru.zalritia.android.geocam.filter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.R;

/** Lets the user pick the map area of a filter. */
public class LocationPicker extends MapActivity implements FilterStateHandler {
	private MyLocationOverlay myLocation;
	private ImageButton mapTypeButton;
	/**
	 * Mirrors bit 0 of states and is pushed to the Editor's checkbox by notifyEditor.
	 */
	private boolean filterEnabled;

	protected MapView googleMap;
	org.osmdroid.views.overlay.MyLocationOverlay osmLocation;

	/** Viewport applied by {@link #restoreViewport()}. */
	private GeoPoint lastCenter;
	/**
	 * Together with lastCenter, the viewport recorded by restoreViewport that save compares
	 * against to tell whether the user moved the map.
	 */
	private int lastZoom;

	/**
	 * Selected view type. <li>0 - Google map. <li>1 - Google map, satellite. <li>2 - OSM map.
	 */
	int mapType = 0; // normal map by default
	TextView hintView;

	protected org.osmdroid.views.MapView osmMap;

	/**
	 * Filter values edited by this picker.
	 */
	ContentValues values;

	/**
	 * Describes the whole world centred at 0, 0: 180,000,000 and 360,000,000 microdegrees are 180°
	 * of latitude and 360° of longitude, the same caps that save applies.
	 */
	public static void putDefaultBounds(ContentValues values) {
		values.put("lat", 0); // center at 0, 0
		values.put("lon", 0);
		values.put("lat_span", 180 * 1000000);
		values.put("lon_span", 360 * 1000000);
	}

	/** Updates display taking into account currently selected map type. */
	final void applyMapType() {
		// Re-reads the preference on every call; the default label falls through to case 0, so
		// unknown values show the plain Google map.
		mapType = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt("type_map", 0);

		switch (mapType) {
			default:

			case 0:
				// Copy the OSM map's viewport.
				googleMap.setSatellite(false);
				googleMap.setVisibility(View.VISIBLE);
				org.osmdroid.api.IGeoPoint geoPoint = osmMap.getMapCenter();
				int zoom = osmMap.getZoomLevel();
				googleMap.getController().setZoom(zoom);
				googleMap.getController().setCenter(new GeoPoint(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6()));
				osmMap.setVisibility(View.GONE);
				break;

			// Satellite is switched on here and off again by case 0.
			case 1:
				googleMap.setSatellite(true);
				googleMap.setVisibility(View.VISIBLE);
				geoPoint = osmMap.getMapCenter();
				zoom = osmMap.getZoomLevel();
				googleMap.getController().setZoom(zoom);
				googleMap.getController().setCenter(new GeoPoint(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6()));
				osmMap.setVisibility(View.GONE);
				break;

			case 2:
				// Copy the Google map's viewport.
				osmMap.setVisibility(View.VISIBLE);
				com.google.android.maps.GeoPoint point3 = googleMap.getMapCenter();
				int zoom2 = googleMap.getZoomLevel();
				// Google zoom is capped at 22 before it is applied to osmdroid, the same cap
				// restoreViewport uses.
				if (zoom2 > 22) zoom2 = 22;
				osmMap.getController().setZoom(zoom2);
				osmMap.getController().setCenter(new org.osmdroid.util.GeoPoint(point3.getLatitudeE6(), point3.getLongitudeE6()));
				googleMap.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing unless the parent activity is an Editor.
	 */
	private void notifyEditor() {
		Activity root = getParent();
		if (root instanceof Editor) {
			((Editor) root).setCheckBox(filterEnabled);
		}
	}

	/** Creates and shows a dialog with different map types. */
	protected final void showMapTypeDialog() {

		// The item order matches mapType values 0, 1 and 2, so the current type is the one shown
		// as checked.
		CharSequence[] items = {
				"Google Maps",
				"Google Maps " + getResources().getString(R.string.map_satellite),
		        "OSM" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(items, mapType, new MapTypeDialogListener(this));
		builder.create();
		builder.show();
	}

	/**
	 * Writes the all-day state and the visible map area to {@link #values}.
	 */
	@Override
	public final void save() {
		// Does nothing until values has been set.
		if (values != null) {
			ContentValues filter = values;

			// Preserve other bits without affecting all-day state.
			int state = filter.getAsInteger("states");
			// Only bit 0 changes: states 6 (binary 110) becomes 7 when enabled and stays 6 when
			// disabled.
			state &= ~1;
			filter.put("states", state | (filterEnabled ? 1 : 0));

			// Type 2 means the OSM map is showing, so the area is read from it; otherwise it is
			// read from the Google map.
			if (mapType != 2) {
				MapView googleMap = this.googleMap;

				GeoPoint point = googleMap.getMapCenter();
				// The area is rewritten only when the centre or zoom differs from what
				// restoreViewport applied, so an untouched map keeps the stored spans as they
				// were.
				if (!point.equals(lastCenter) || googleMap.getZoomLevel() != lastZoom) {
					filter.put("lat", point.getLatitudeE6());
					filter.put("lon", point.getLongitudeE6());

					int latSpan = googleMap.getLatitudeSpan();
					// Spans are capped at the whole world: a fully zoomed-out latitude span of
					// 200,000,000 is stored as 180,000,000.
					if (latSpan > 180000000) latSpan = 180000000;
					filter.put("lat_span", latSpan);
					int lonSpan = googleMap.getLongitudeSpan();
					if (lonSpan > 360000000) lonSpan = 360000000;
					filter.put("lon_span", lonSpan);
				}
			} else {
				org.osmdroid.views.MapView osmMap = this.osmMap;

				org.osmdroid.api.IGeoPoint point = osmMap.getMapCenter();
				// The OSM centre is rebuilt as a Google GeoPoint so it can be compared with
				// lastCenter.
				if (!new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6()).equals(lastCenter) || osmMap.getZoomLevel() != lastZoom) {
					filter.put("lat", point.getLatitudeE6());
					filter.put("lon", point.getLongitudeE6());

					int latSpan = osmMap.getLatitudeSpan();
					if (latSpan > 180000000) latSpan = 180000000;
					filter.put("lat_span", latSpan);
					int lonSpan = osmMap.getLongitudeSpan();
					if (lonSpan > 360000000) lonSpan = 360000000;
					filter.put("lon_span", lonSpan);
				}
			}
		}
	}

	/**
	 * Stores the all-day state.
	 */
	@Override
	public final void setAllDay(boolean allDay) {
		// Only updates the field; the value reaches values on the next save.
		filterEnabled = allDay;
	}

	/** Applies the saved filter values to the maps. */
	protected final void restoreViewport() {
		// values must hold states, lat, lon, lat_span and lon_span; a missing key makes unboxing
		// throw.
		notifyEditor();

		ContentValues filter = values;

		Integer state = filter.getAsInteger("states");
		filterEnabled = (state & 1) > 0;
		notifyEditor();

		int lat = filter.getAsInteger("lat").intValue();
		int lon = filter.getAsInteger("lon").intValue();
		int latSpan = filter.getAsInteger("lat_span").intValue();
		int lonSpan = filter.getAsInteger("lon_span").intValue();

		MapView googleMap = this.googleMap;
		GeoPoint point = new GeoPoint(lat, lon);
		googleMap.getController().setCenter(point);
		googleMap.getController().zoomToSpan(latSpan, lonSpan);
		// Records the applied viewport as the baseline for save's change check.
		lastCenter = point;
		lastZoom = googleMap.getZoomLevel();

		org.osmdroid.views.MapView osmMap = this.osmMap;
		osmMap.getController().setCenter(new org.osmdroid.util.GeoPoint(point.getLatitudeE6(), point.getLongitudeE6()));

		osmMap.getController();
		// Caps lastZoom itself at 22, so the OSM zoom and the saved baseline use the same value.
		if (lastZoom > 22) {
			osmMap.getController();
			lastZoom = 22;
		}
		osmMap.getController().setZoom(lastZoom);

		// Runs last, so the map that becomes visible copies the viewport just set.
		applyMapType();
	}

	/**
	 * MapActivity requires this; no routes are shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Inside an Editor, the area is saved first and the Editor then handles back.
		Activity root = getParent();
		if (root instanceof Editor) {
			save();
			root.onBackPressed();
		} else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_picker);

		googleMap = (MapView) findViewById(R.id.g_map);
		osmMap = (org.osmdroid.views.MapView) findViewById(R.id.osm_map);
		osmMap.setBuiltInZoomControls(true);

		hintView = (TextView) findViewById(R.id.filter_hint);
		hintView.setOnClickListener(new HideOnClickListener(this));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The hint appears automatically only once, because the flag is committed on first
		// display.
		if (!prefs.getBoolean("how_filters", false)) {
			prefs.edit().putBoolean("how_filters", true).commit();
			hintView.setVisibility(View.VISIBLE);
		}

		Activity root = getParent();
		// Loading of the filter values is started only when hosted by an Editor.
		if (root instanceof Editor) new LoadLocationThread(this, root).start();

		googleMap.setBuiltInZoomControls(true);
		List<Overlay> mapOverlays = googleMap.getOverlays();
		myLocation = new MyLocationOverlay(this, googleMap);
		mapOverlays.add(myLocation);

		osmMap.setMultiTouchControls(true);
		List mapOverlays1 = osmMap.getOverlays();
		osmLocation = new org.osmdroid.views.overlay.MyLocationOverlay(this, osmMap);
		mapOverlays1.add(osmLocation);

		mapTypeButton = (ImageButton) findViewById(R.id.filter_map_type_button);
		mapTypeButton.setImageResource(R.drawable.ic_btn_map_type);
		mapTypeButton.setOnClickListener(new LocationClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.option_help).setIcon(android.R.drawable.ic_menu_help);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			// Item 0 is the help option added in onCreateOptionsMenu, which shows the hint again.
			case 0:
				hintView.setVisibility(View.VISIBLE);
				break;
		}

		return result;
	}

	@Override
	protected void onPause() {
		Activity root = getParent();
		// Saves only when not finishing and when this is the Editor's current activity; the
		// location overlays are turned off here and back on in onResume.
		if (!isFinishing() && root instanceof Editor) {
			if (this == ((Editor) root).getCurrentActivity()) save();
		}
		myLocation.disableMyLocation();
		osmLocation.disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-syncs the Editor's checkbox once the values are loaded.
		if (values != null) notifyEditor();

		myLocation.enableMyLocation();
		osmLocation.enableMyLocation();
	}
}
