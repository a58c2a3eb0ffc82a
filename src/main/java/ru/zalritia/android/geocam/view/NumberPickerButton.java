/*
 * Image button that clears its picker's incrementing or decrementing flag when a touch or
 * trackball press ends, a center or enter key comes up, or the window loses focus. The button's
 * view id decides which flag is cleared.
 */
package ru.zalritia.android.geocam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import ru.zalritia.android.geocam.ViewIds;

/**
 * Button that tells its picker to stop repeating when it is released.
 */
class NumberPickerButton extends ImageButton {
	private NumberPicker picker;
	
	public NumberPickerButton(final Context context) {
		super(context);
	}
	
	public NumberPickerButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NumberPickerButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void stopRepeat() {
		// Any other id clears nothing; the picker must already be set through setPicker.
		if (ViewIds.incrementButton == getId()) {
			this.picker.stopIncrementing();
		} else if (ViewIds.decrementButton == getId()) {
			this.picker.stopDecrementing();
		}
	}
	
	private void onReleaseEvent(final MotionEvent event) {
		// CANCEL is handled along with UP, so a press that is dragged away or taken by a parent
		// still stops the repeat.
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			stopRepeat();
		}
	}
	
	/**
	 * @param picker
	 *            picker to notify
	 */
	public final void setPicker(final NumberPicker picker) {
		this.picker = picker;
	}
	
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			stopRepeat();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		onReleaseEvent(event);
		// The event still reaches the base class, so normal press and click handling continue.
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onTrackballEvent(final MotionEvent event) {
		onReleaseEvent(event);
		return super.onTrackballEvent(event);
	}
	
	@Override
	public void onWindowFocusChanged(final boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Repeating stops when focus leaves, because no release event may arrive then.
		if (!hasWindowFocus) {
			stopRepeat();
		}
	}
}
