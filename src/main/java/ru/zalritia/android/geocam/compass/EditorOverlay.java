/*
 * Map overlay that draws nothing and only passes each finished touch on to the attached GeoEditor,
 * leaving the event unconsumed for other handlers.
 */
package ru.zalritia.android.geocam.compass;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import ru.zalritia.android.geocam.view.GeoEditor;

public final class EditorOverlay extends Overlay {
    private GeoEditor editor;

    public EditorOverlay(ResourceProxy c) {
        super(c);
    }

    @Override
    protected final void draw(Canvas canvas, MapView mapView, boolean shadow) {
        
    }

    public final void setEditor(GeoEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent e, MapView mapView) {
        // Only the finger lift is reported, and setEditor must have been called first because
        // editor is used without a null check.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            editor.onMapTouched(true);
        }
        return false;
    }
}
