package ru.zalritia.android.geocam.compass;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.overlay.Overlay;

/**
 * Base for osmdroid overlays that hold a renderer and the recenter and zoom flags.
 */
public abstract class BaseOverlay extends Overlay {
    protected MarkerRenderer renderer;
    protected boolean needsZoom = true;   // Flagged to set initial zoom
    protected boolean needsRecenter;  // Flagged to set center on next draw()

    public BaseOverlay(ResourceProxy c) {
        super(c);
    }

    public final MarkerRenderer getRenderer() {
        return renderer;
    }

    public final void setRenderer(MarkerRenderer r) {
        renderer = r;
    }
    
    /**
     * Sets the "dirty" flag, indicating that the next call to draw() should
     * recenter on the value, doing any zoom adjustment as well (if the
     * implementing class has that concept).
     */
    public final void invalidate() {
        needsRecenter = true;
    }

    /**
     * Prevents the next recenter operation from resetting the zoom level.
     */
    public final void hide() {
        // Clearing needsZoom here applies until a subclass sets it true again.
        needsZoom = false;
    }
}
