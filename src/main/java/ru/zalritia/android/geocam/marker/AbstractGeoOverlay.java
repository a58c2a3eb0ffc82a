package ru.zalritia.android.geocam.marker;

import com.google.android.maps.Overlay;

/**
 * Base for map overlays: holds the renderer plus the flags draw uses to decide when to recenter.
 */
public abstract class AbstractGeoOverlay extends Overlay {

    protected MarkerPainter renderer;
    /**
     * In subclasses this also means "zoom not yet set"; draw clears it after the first zoom.
     */
    protected boolean visible = true;
    /**
     * Set by invalidate; draw clears it after repositioning, so each invalidate recenters once.
     */
    protected boolean dirty;

    /**
     * Возвращает рендерер, используемый для отрисовки.
     *
     * @return рендерер
     *
     * @see #setRenderer(MarkerPainter)
     */
    public final MarkerPainter getRenderer() {
        return renderer;
    }

    /**
     * Устанавливает новый рендерер для отрисовки.
     *
     * @param renderer новый рендерер
     * @see #getRenderer()
     */
    public final void setRenderer(MarkerPainter renderer) {
        this.renderer = renderer;
    }

    /**
     * Помечает, что положение карты нужно пересчитать
     * при следующей отрисовке.
     */
    public final void invalidate() {
        dirty = true;
    }

    /**
     * Also stops LocationOverlay and PhotoOverlay from re-zooming on later recenters.
     */
    public final void hide() {
        this.visible = false;
    }
}
