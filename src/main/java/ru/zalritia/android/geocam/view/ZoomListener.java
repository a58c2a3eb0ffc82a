package ru.zalritia.android.geocam.view;

/**
 * Interface for listening on changes of zoom state. It's called when zoom buttons should be
 * updated.
 */
public interface ZoomListener {

    /**
     * Is called when the zoom of image is changed.
     */
    void onZoomChanged();
    
}
