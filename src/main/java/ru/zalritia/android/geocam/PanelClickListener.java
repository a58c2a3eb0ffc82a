/*
 * On click it optionally raises the Panel to the front, then posts the slide runnable only when
 * prepareSlide returns true.
 */
package ru.zalritia.android.geocam;

import android.view.View;

final class PanelClickListener implements View.OnClickListener {
	final Panel panel;
	
	PanelClickListener(final Panel pan) {
		panel = pan;
	}

	@Override
	public void onClick(final View v) {
		if (panel.bringToFrontOnTouch) {
			panel.bringToFront();
		}
		if (panel.prepareSlide()) {
			panel.post(panel.slideRunnable);
		}				
	}
}
