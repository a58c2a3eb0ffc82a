/*
 * An ImageView that reports press-state changes and clicks to an optional ShutterListener.
 */
package ru.zalritia.android.geocam.cam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShutterButton extends ImageView {
	public ShutterButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ShutterButton(Context context) {
		super(context);
	}

	private ShutterListener listener;
	private boolean wasPressed;

	/**
	 * Forwards the press state to the listener when one is set; otherwise nothing happens.
	 */
	final void setPressedInternal(boolean pressed) {
		if(listener != null) {
			listener.onShutterStateChanged(this, pressed);
		}
	}
	
	public final void setShutterListener(ShutterListener newListener) {
		listener = newListener;
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		boolean pressed = isPressed();
		// Only real transitions are reported. A press goes to the listener at once, while a
		// release is wrapped in a ShutterStateRunnable and posted to run later on the view's
		// queue.
		if(pressed != wasPressed) {
			if(!pressed) {
				post(new ShutterStateRunnable(this, pressed));
			} else setPressedInternal(pressed);
			wasPressed = pressed;
		}
	}
	
	@Override
	public boolean performClick() {
		// The listener is told after normal click handling, and the superclass result is returned
		// unchanged.
		boolean result = super.performClick();
		if(listener != null) {
			listener.onShutterPressed(this);
		}
		return result;
	}

}
