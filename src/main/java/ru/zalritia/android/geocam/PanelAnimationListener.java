/*
 * Keeps a Panel's state in step with its slide animation: ANIMATING from the start, READY at the
 * end, when a closing panel also hides its content before finishSlide.
 */
package ru.zalritia.android.geocam;

import android.view.View;
import android.view.animation.Animation;

final class PanelAnimationListener implements Animation.AnimationListener {
	final Panel panel;
	
	PanelAnimationListener(final Panel pan) {
		panel = pan;
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		panel.state = PanelState.READY;				
		if (panel.closing) {
			panel.content.setVisibility(View.GONE);
		}				
		panel.finishSlide();
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {		
	}

	@Override
	public void onAnimationStart(final Animation animation) {		
		panel.state = PanelState.ANIMATING;
	}
}
