/*
 * Gesture listener that drives a Panel's drag and fling. A down resets the running offsets and
 * calls prepareSlide. Each scroll folds the finger movement into a track offset, clamped to the
 * content size, and repaints the panel. A fling records the velocity and posts the panel's slide
 * runnable. Orientation 1 tracks along y, and any other value tracks along x.
 */
package ru.zalritia.android.geocam;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class MapFileLoader implements GestureDetector.OnGestureListener {
	final Panel panel;
	/**
	 * Running drag offsets: onScroll subtracts each scroll delta, and PanelTouchListener seeds
	 * them through setOffset after the down.
	 */
	float offsetX;
	float offsetY;

	MapFileLoader(final Panel panel) {
		super();
		this.panel = panel;
	}

	/**
	 * Sets the starting offsets used while tracking
	 * @param ox x offset
	 * @param oy y offset
	 */
	public void setOffset(final int ox, final int oy) {
		offsetX = ox;
		offsetY = oy;
	}

	@Override
	public boolean onDown(final MotionEvent event) {
		offsetX = offsetY = 0;
		panel.prepareSlide();
		return true;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2,
			final float velocityX, final float velocityY) {
		panel.state = PanelState.FLYING;
		// Only the velocity along the panel's axis is kept.
		panel.velocity = panel.orientation == 1 ? velocityY : velocityX;
		panel.post(panel.slideRunnable);		
		return true;
	}

	@Override
	public void onLongPress(final MotionEvent e) { }

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
			final float distanceX, final float distanceY) {
		panel.state = PanelState.TRACKING;
		float x = 0;
		float y = 0;
		if (panel.orientation == 1) {
			offsetY -= distanceY;
			// Position 0 allows only negative y down to minus the content height, other positions
			// only positive y up to it; with height 200, an offset of -250 clamps to -200.
			if (panel.position == 0) {
				y = Panel.clamp(offsetY, -panel.contentHeight, 0);
			} else {
				y = Panel.clamp(offsetY, 0, panel.contentHeight);
			}			
		} else {
			offsetX -= distanceX;
			if (panel.position == 2) {
				x = Panel.clamp(offsetX, -panel.contentWidth, 0);
			} else {
				x = Panel.clamp(offsetX, 0, panel.contentWidth);
			}
		}
		// Repaints only when the clamped value changed, so dragging past a limit causes no redraw.
		if (x != panel.trackX || y != panel.trackY) {
			panel.trackX = x;
			panel.trackY = y;
			panel.invalidate();
		}
		return true;
	}

	@Override
	public void onShowPress(final MotionEvent e) { }

	@Override
	public boolean onSingleTapUp(final MotionEvent e) { return false; }
}
