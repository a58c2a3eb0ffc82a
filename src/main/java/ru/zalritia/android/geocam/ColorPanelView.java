package ru.zalritia.android.geocam;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain swatch that fills itself with one color; ColorPickerDialog shows the old and the new color
 * in two of them.
 */
public class ColorPanelView extends View {
	/**
	 * Opaque black until setColor is called.
	 */
	private int color = 0xff000000;

	public ColorPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		this.color = color;
		// Redraws so the swatch shows the new color at once.
		invalidate();
	}

	public int getColor() {
		return color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(color);
	}
}
