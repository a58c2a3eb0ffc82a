/*
 * Google Maps marker overlay that holds geoobject OverlayItems and hands the actual drawing to
 * GeoObjectOverlay's static helpers. The collaborators set beforehand (photo, camera activity,
 * editor and optional named extras) decide both what draw shows and where taps go. The edit map
 * gets a crosshair; otherwise the annotation_geoobjects preference, and then whether a camera
 * activity has photos, picks what is drawn. Marker taps go to CreateGeoobjects in create mode, and
 * otherwise to the editor or the camera activity. Taps on empty map go to CreateGeoobjects or to
 * the camera activity.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.view.GeoEditor;

public final class GeoobjectGoogleOverlay extends ItemizedOverlay {
	private ArrayList items = new ArrayList();
	
	private CameraActivity cameraActivity;
	private GeoEditor editor;
	
	private GeoPhoto photo;
	
	/**
	 * Index of the highlighted item. It is changed by setSelected and by marker taps, and passed
	 * to the helpers on every draw.
	 */
	private int selected = 0;
	
	private ArrayList extraItems;
	private String[] extraNames;
	private int[] extraIds;
	private int[] extraFlags;
	
	/**
	 * Height of the marker bitmap in pixels, handed to the drawing helpers.
	 */
	private int height;
	
	private float downX;
	private float downY;
	
	public GeoobjectGoogleOverlay(Drawable defaultMarker) {
		// boundCenterBottom anchors the marker at its bottom centre so its tip sits on the point.
		// populate runs on the empty list so the base class is ready before any item is added.
		super(boundCenterBottom(defaultMarker));
		BitmapDrawable drawable = (BitmapDrawable)defaultMarker;
		height = drawable.getBitmap().getHeight();
		populate();
	}
	
	public final void setSelected(int position) {
		selected = position;
	}

	public final void addItem(OverlayItem item) {
		items.add(item);
		
		// The base ItemizedOverlay reads items through createItem and size only when populate
		// runs, so each addition must call it.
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
		extraItems = values;
		extraNames = names;
		extraIds = setIds;
		extraFlags = ids;
	}

	@Override
	protected final OverlayItem createItem(int position) {
		return (OverlayItem)items.get(position);
	}
	
	@Override
	public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// shadow is always passed as false, so no shadow pass is drawn. The base class draws the
		// markers first and the helpers paint over them.
		super.draw(canvas, mapView, false);
		
		// Any exception thrown by the helpers abandons the rest of this frame's drawing without
		// reaching the map view.
		try {
		    // init is called on every frame before any helper, handing over this overlay's current
		    // state.
		    GeoObjectOverlay.init(photo, selected, height, items, cameraActivity);
		    
		    if (mapView.getId() == ViewIds.editMap) {
		    	GeoObjectOverlay.drawCrosshair(mapView, canvas);
		    }
		    else if (PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean("annotation_geoobjects", true)) {
			    GeoObjectOverlay.draw(mapView, canvas);
		    }
		    else if (cameraActivity != null && cameraActivity.photoNames.size() > 0) {
		    	GeoObjectOverlay.drawSelectedItem(mapView, canvas);
		    }
		    else {
		    	GeoObjectOverlay.drawPolygons(mapView, canvas);
		    }
		    
		    // Extras are drawn on top in every mode, provided the list is non-empty.
		    if (extraItems != null && extraItems.size() > 0) {
		    	GeoObjectOverlay.drawNamedPoints(mapView, canvas, extraItems, extraNames, extraIds, extraFlags);
		    }
		}
		catch (Exception e) {
		}
	}
	
	@Override
	protected final boolean onTap(int position) {
		// The tapped marker becomes selected even when no listener then acts on it.
		selected = position;
		if (!CreateGeoobjects.createMode) {
			if (editor != null) {
				if (editor.selectEnabled) {
					OverlayItem item = (OverlayItem)items.get(position);
					if (item != null) {
						editor.selectObject(item.getSnippet(), item.getTitle());
					}
				}
			}
			else if (cameraActivity != null && cameraActivity.photoNames.size() > 0) {
				OverlayItem item = (OverlayItem)items.get(position);
				if (item != null) {
					cameraActivity.onObjectSelected(position, item.getSnippet(), item.getTitle());
				}
			}
		}
		else {
			OverlayItem item = (OverlayItem)items.get(position);
			if (item != null) {
				CreateGeoobjects.onObjectTap(position, item.getSnippet(), item.getTitle());
			}
		}
		
		// Returning true consumes the tap.
		return true;
	}
	
	public final boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		int slop = ViewConfiguration.get(mapView.getContext()).getScaledTouchSlop();
		// Only an ACTION_UP within touch slop of the last ACTION_DOWN counts as a tap. With a 16
		// px slop, a 10 px drift still taps, while a 20 px drag does not.
		if (event.getAction() != MotionEvent.ACTION_UP || Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
			return false;
		}
		if (CreateGeoobjects.createMode) {
			GeoPoint point = mapView.getProjection().fromPixels((int)event.getX(), (int)event.getY());
			CreateGeoobjects.onGoogleMapTap(point);
		}
		else if (cameraActivity != null && cameraActivity.photoNames.size() > 0) {
			GeoPoint point = mapView.getProjection().fromPixels((int)event.getX(), (int)event.getY());
			cameraActivity.onGoogleMapTap(point);
		}
    	
		// Always returns false, so the map still pans and zooms and onTap still runs.
		return false;
	}
	
	public final int size() {
		return items.size();
	}
}
