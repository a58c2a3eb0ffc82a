/*
 * Holds geoobject OverlayItems for an osmdroid map and passes the drawing to GeoobjectOsmDrawer's
 * static helpers after handing them this overlay's state. Unlike the Google overlay, marker
 * hit-testing is done in onSingleTapUp over a box around the touch rather than through base-class
 * onTap, and snapping is turned off. Taps on empty map are caught by onTouchEvent, which reports
 * only a press and release that did not move.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.api.IMapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.view.GeoEditor;

/**
 * OpenStreetMap counterpart of GeoobjectGoogleOverlay using the same mode rules, except that the
 * crosshair appears in create mode instead of on a particular map id.
 */
public final class GeoobjectOsmOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList items = new ArrayList();
	
	private CameraActivity cameraActivity;
	private GeoEditor editor;
	
	private GeoPhoto photo;
	
	private int selected = 0;
	
	private ArrayList extraItems;
	private String[] extraNames;
	private int[] extraIds;
	private int[] extraFlags;
	
	/**
	 * Pixel margin handed to the drawer, fixed at 8 in the constructor.
	 */
	private int margin;
	
	private float downX;
	private float downY;
	
	public GeoobjectOsmOverlay(Drawable defaultMarker, ResourceProxy resourceProxy) {
		super(defaultMarker, resourceProxy);

	    BitmapDrawable drawable = (BitmapDrawable)defaultMarker;
    	// A copy: the resources share the marker's bitmap with every drawable made of it.
    	Bitmap bitmap = drawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    	bitmap.setDensity(2);

		margin = 8;
	    
		// populate runs on the empty list so the base class is ready before items arrive.
		populate();
	}
	
	@Override
	public final int size() {
		return items.size();
	}
	
	@Override
	protected final OverlayItem createItem(int i) {
		return (OverlayItem)items.get(i);
	}
	
	@Override
	public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Markers are drawn first with shadow forced to false, and the helpers paint over them.
		super.draw(canvas, mapView, false);

		// init runs on every frame so the static drawer sees this overlay's current state.
		GeoobjectOsmDrawer.init(photo, selected, margin, items, cameraActivity);
		
	    // Create mode takes precedence over the preference and the camera checks.
	    if (CreateGeoobjects.createMode) {
	    	GeoobjectOsmDrawer.drawCrosshair(mapView, canvas);
	    }
	    else if (PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean("annotation_geoobjects", true)) {
		    GeoobjectOsmDrawer.drawAll(mapView, canvas);
	    }
    	else if (cameraActivity != null && cameraActivity.photoNames.size() > 0) {
    		GeoobjectOsmDrawer.drawSelected(mapView, canvas);
    	}
    	else {
    		GeoobjectOsmDrawer.drawPolygons(mapView, canvas);
    	}
    	
    	if (extraItems != null && extraItems.size() > 0) {
    		GeoobjectOsmDrawer.drawNamedPolygons(mapView, canvas, extraItems, extraNames, extraIds, extraFlags);
    	}
	}

	@Override
	public final boolean onSnapToItem(int x, int y, Point point, IMapView mapView) {
		// Returning false turns off osmdroid's snapping to items.
		return false;
	}

	public final void addItem(OverlayItem renderableOverlay) {
		items.add(renderableOverlay);
		
		// The base overlay reads items only when populate runs, so each addition must call it.
		populate();
	}
	
	public final void setPhoto(GeoPhoto geoPhoto) {
		photo = geoPhoto;
	}
	
	public final void setCameraActivity(CameraActivity activity) {
		cameraActivity = activity;
	}
	
	public final void setEditor(GeoEditor element) {
		editor = element;
	}
	
	public final void setExtras(String[] names, int[] setIds, ArrayList values, int[] ids) {
		this.extraItems = values;
		this.extraNames = names;
		this.extraIds = setIds;
		this.extraFlags = ids;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		int slop = ViewConfiguration.get(mapView.getContext()).getScaledTouchSlop();
		// Only an ACTION_UP that stays within touch slop of the ACTION_DOWN counts as a map tap.
		if (event.getAction() != MotionEvent.ACTION_UP || Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
			return false;
		}
		if (CreateGeoobjects.createMode) {
			// fromPixels returns osmdroid's IGeoPoint, which is cast here to the concrete
			// GeoPoint.
			GeoPoint point = (GeoPoint)mapView.getProjection().fromPixels((int)event.getX(), (int)event.getY());
			CreateGeoobjects.onOsmMapTap(point);
		}
		else if (cameraActivity != null && cameraActivity.photoNames.size() > 0) {
			GeoPoint point = (GeoPoint)mapView.getProjection().fromPixels((int)event.getX(), (int)event.getY());
			cameraActivity.onOsmMapTap(point);
		}
    	
		// Always returns false, so the map still handles the gesture.
		return false;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event, MapView mapView) {
		// point1 lies 20 px right of and below the touch, and point2 20 px left of and above it.
		// On a north-up map, point1 therefore has the lower latitude and the higher longitude. A
		// touch at (100,100) gives a box spanning 80 to 120 px on both axes.
		GeoPoint point1 = (GeoPoint)mapView.getProjection().fromPixels((int)event.getX() + 20, (int)event.getY() + 20);
		GeoPoint point2 = (GeoPoint)mapView.getProjection().fromPixels((int)event.getX() - 20, (int)event.getY() - 20);
		
		// ищем первый объект в квадрате 40x40 пикселей вокруг касания
		int foundId = -1;
		int k = items.size();
		for (int i = 0; i < k; i++) {
  			OverlayItem item = (OverlayItem)items.get(i);
  			GeoPoint p = item.mGeoPoint;
  			
  			// The bounds are strict, so an item exactly on the box edge is missed. The first match
  			// in list order wins, even if a later item is closer.
  			if (p.getLatitudeE6() > point1.getLatitudeE6() && p.getLatitudeE6() < point2.getLatitudeE6() && p.getLongitudeE6() < point1.getLongitudeE6() && p.getLongitudeE6() > point2.getLongitudeE6()) {
 				foundId = i;
 				break;
  			}
		}

		// A tap with no item in range changes neither the selection nor any listener.
		if (foundId >= 0) {
			selected = foundId;
			if (!CreateGeoobjects.createMode) {
				if (editor != null) {
					if (editor.selectEnabled) {
						OverlayItem item = (OverlayItem)items.get(foundId);
						if (item != null) {
							editor.selectObject(item.getSnippet(), item.getTitle());
						}
					}
				}
				else if (cameraActivity != null && cameraActivity.photoNames.size() > 0) {
					OverlayItem item = (OverlayItem)items.get(foundId);
					if (item != null) {
						cameraActivity.onObjectSelected(foundId, item.getSnippet(), item.getTitle());
					}
				}
			}
			else {
				OverlayItem item = (OverlayItem)items.get(foundId);
				if (item != null) {
					CreateGeoobjects.onObjectTap(foundId, item.getSnippet(), item.getTitle());
				}
			}
		}
		
		// Returns false even after a hit, so the map and other overlays still receive the tap.
		return false;
	}
	
	public final void setSelected(int position) {
		selected = position;
	}
}
