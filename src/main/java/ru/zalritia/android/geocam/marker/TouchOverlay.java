package ru.zalritia.android.geocam.marker;

import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import ru.zalritia.android.geocam.view.GeoEditor;

/**
 * Класс для отслеживания тачслушателя карты.
 * 
 * Всегда "прозрачен", не рисует ничего.
 * События тача пробрасывает дальше по цепочке вызовов.
 */
public final class TouchOverlay extends Overlay {
    /**
     * Редактор-родитель.
     */
    private GeoEditor editor;

    /**
     * Конструктор.
     * 
     * @param editor редактор
     */
    public TouchOverlay(GeoEditor editor) {
        this.editor = editor;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event, MapView mapView) {
        // Reports only the end of a touch, so a drag notifies the editor once.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.onMapTouched(true);
        }
        // Returning false leaves the event for the other overlays and the map.
        return false;
    }
}
