/*
 * Computes and starts the animation that opens or closes a Panel, or finishes at once when there
 * is nothing left to move. It reads the panel's state, orientation, position, track offsets and
 * velocity. From these it picks start and end translations along one axis, settles closing, and
 * clears the track offsets. It then either starts a TranslateAnimation, whose end the panel's
 * animation listener handles, or calls finishSlide directly. In the horizontal branch yStart and
 * yEnd hold x translations; in the vertical branch xStart and xEnd hold y.
 */
package ru.zalritia.android.geocam;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class PanelSlideRunnable implements Runnable {
	final Panel panel;

	PanelSlideRunnable(final Panel pan) {
		panel = pan;		
	}
	
	@Override
	public void run() {
		final boolean slideIn;
		int xStart;
		int xEnd;
		int yStart;
		int yEnd;
		final int duration;
		TranslateAnimation animation;
		if (panel.state == PanelState.FLYING) {
			// After a fling the direction decides: for positions 0 and 2 a positive velocity opens
			// and any other closes, and other positions are the reverse.
			panel.closing = (panel.position == 0 || panel.position == 2) ^ panel.velocity > 0;
		}
		if (panel.orientation != 1) {
			xStart = 0;
			xEnd = panel.contentWidth;
			// When closing, the animation runs from 0 to the hidden offset; when opening, it runs
			// from the hidden offset back to 0, and position 2 hides at minus the width.
			slideIn = panel.closing;
			final int visibleWidth;
			if (!slideIn) {
				if (panel.position == 2) {
					visibleWidth = -xEnd;
				} else {
					visibleWidth = xEnd;
				}
				yStart = visibleWidth;
				yEnd = 0;
			} else {
				if (panel.position == 2) {
					visibleWidth = -xEnd;
				} else {
					visibleWidth = xEnd;
				}
				yStart = 0;
				yEnd = visibleWidth;
			}				
			// Example for closing at position 1 with width 300: start 0, end 300; released at
			// trackX 100, it is nearer 0, so it reopens and animates from 100 to 0.
			if (panel.state == PanelState.TRACKING) {
				// closer to the start: reverse and slide back there
				if (Math.abs(panel.trackX - yStart) < Math.abs(panel.trackX - yEnd)) {
					panel.closing = !slideIn;
					yEnd = yStart;
				}
				yStart = (int) panel.trackX;
			} else if (panel.state == PanelState.FLYING) {
				yStart = (int) panel.trackX;
			}
			if (panel.state == PanelState.FLYING && panel.linearFlying) {
				// A linear fling lasts distance over speed in milliseconds, at least 20; 300 px at
				// 1500 px/s gives 200 ms.
				duration = Math.max((int) Math.abs(1000 * ((yEnd - yStart) / panel.velocity)), 20);
			} else {
				// Otherwise time scales with the share of the width still to travel:
				// animationDuration 400, distance 100 and width 300 give 133 ms by integer
				// division.
				duration = (panel.animationDuration * Math.abs(yEnd - yStart)) / xEnd;
			}
			animation = new TranslateAnimation(yStart, yEnd, 0, 0);
		} else {
			yStart = 0;
			yEnd = panel.contentHeight;
			slideIn = panel.closing;
			final int visibleHeight;
			if (!slideIn) {
				if (panel.position == 0) {
					visibleHeight = -yEnd;
				} else {
					visibleHeight = yEnd;
				}
				xStart = visibleHeight;
				xEnd = 0;
			} else {
				if (panel.position == 0) {
					visibleHeight = -yEnd;
				} else {
					visibleHeight = yEnd;
				}
				xStart = 0;
				xEnd = visibleHeight;
			}				
			// Same nearer-end reversal as the horizontal branch, using trackY.
			if (panel.state == PanelState.TRACKING) {
				// closer to the start: reverse and slide back there
				if (Math.abs(panel.trackY - xStart) < Math.abs(panel.trackY - xEnd)) {
					panel.closing = !slideIn;
					xEnd = xStart;
				}
				xStart = (int) panel.trackY;
			} else if (panel.state == PanelState.FLYING) {
				xStart = (int) panel.trackY;
			}
			if (panel.state == PanelState.FLYING && panel.linearFlying) {
				duration = Math.max((int) Math.abs(1000 * ((xEnd - xStart) / panel.velocity)), 20);
			} else {
				duration = (panel.animationDuration * Math.abs(xEnd - xStart)) / yEnd;
			}
			animation = new TranslateAnimation(0, 0, xStart, xEnd);
		}
		// The track offsets are already folded into the start value, so they are reset for the
		// next drag.
		panel.trackY = 0;
		panel.trackX = 0;		
		// A zero duration, as when the start equals the end, skips the animation and does
		// PanelAnimationListener's end work inline.
		if (duration == 0) {
			panel.state = PanelState.READY;
			if (panel.closing) {
				panel.content.setVisibility(View.GONE);
			}
			panel.finishSlide();
		} else {
			animation.setDuration(duration);
			animation.setAnimationListener(panel.animationListener);
			if (panel.state == PanelState.FLYING && panel.linearFlying) {
				animation.setInterpolator(new LinearInterpolator());
			} else if (panel.interpolator != null) {
				animation.setInterpolator(panel.interpolator);
			}
			panel.startAnimation(animation);
		}
	}
}
