/*
 * Touch listener that feeds a Panel's gesture detector, ignoring events while the panel animates.
 * On a down it records, if the content is hidden, a unit direction toward the hidden side. On the
 * first later event it scales that direction to the content size, seeds the gesture listener's
 * offsets with it, and shifts this and later events by the opposite amount. An ACTION_UP the
 * detector does not consume posts the slide runnable, and the listener always returns false.
 */
package ru.zalritia.android.geocam;

import android.view.MotionEvent;
import android.view.View;

final class PanelTouchListener implements View.OnTouchListener {
	
	boolean dragging;
    int offsetX;
    int offsetY;
    final Panel panel;
    
    PanelTouchListener(final Panel panel) {
    	super();
    	this.panel = panel;
    }
	
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (panel.state != PanelState.ANIMATING) {
			final int action = event.getAction();
			// Action 0 is ACTION_DOWN.
			if (action == 0) {
				if (panel.bringToFrontOnTouch) {
					panel.bringToFront();
				}
				offsetX = 0;
				offsetY = 0;
				if (panel.content.getVisibility() == View.GONE) {
					if (panel.orientation == 1) {
						offsetY = panel.position == 0 ? -1 : 1;
					} else {
						offsetX = panel.position == 2 ? -1 : 1;
					}
				}
				dragging = true;
			} else {
				// Runs once per gesture: the unit direction becomes a pixel offset, e.g. -1 with
				// height 200 seeds -200 and shifts events by +200.
				if (dragging) {
					offsetX *= panel.contentWidth;
					offsetY *= panel.contentHeight;
					panel.gestureListener.setOffset(offsetX, offsetY);
					dragging = false;
					offsetX = -offsetX;
					offsetY = -offsetY;
				}
				event.offsetLocation(offsetX, offsetY);
			}
			if (!panel.gestureDetector.onTouchEvent(event) && 
					action == MotionEvent.ACTION_UP) {
				panel.post(panel.slideRunnable);
			}
		}
		return false;
	}
}
