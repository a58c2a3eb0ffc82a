package ru.zalritia.android.geocam.compass;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.c_2;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.h;

import ru.zalritia.android.geocam.view.GeoEditor;

/**
 * Draws nothing; it only passes finger-up events to the editor.
 */
public final class EditorOverlay extends h {
    private GeoEditor editor;

    public EditorOverlay(c_2 c) {
        super(c);
    }

    @Override
    protected final void a(Canvas canvas, MapView mapView, boolean shadow) {
        
    }

    public final void setEditor(GeoEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public final boolean a(MotionEvent e, MapView mapView) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // The editor must be set before any touch arrives. Returning false leaves the event to
            // other overlays.
            editor.onMapTouched(true);
        }
        return false;
    }
}
