/*
 * Holds a colour as hue, saturation and value plus a separate alpha. It draws a square shaded from
 * white to the pure hue across and toward black downward, with a vertical hue strip to its right.
 * A touch that goes down left of the square's right edge drags saturation and value; otherwise it
 * drags hue. Each setColor call and each touch event redraws the view and reports the resulting
 * colour to the listener.
 */
package ru.zalritia.android.geocam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV color picker: a saturation/value square with a hue bar on its right. Touching either one
 * changes the color and tells the listener; the alpha of the set color is kept.
 */
public class ColorPickerView extends View {
	private static final float HUE_BAR_WIDTH = 30f;
	private static final float SPACING = 10f;

	/**
	 * Converts the dp-sized constants to pixels.
	 */
	private final float density;
	private float hue;
	private float saturation;
	private float value;
	/**
	 * Set only by setColor; touches never change it.
	 */
	private int alpha = 0xff;
	/** 0 = nothing, 1 = the square, 2 = the hue bar is being dragged. */
	private int tracking;
	private ColorChangeListener listener;
	private final Paint paint = new Paint();

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	/** Inset of the drawn area from the view's edges, in pixels. */
	public float getDrawingOffset() {
		return SPACING * density;
	}

	public void setOnColorChangedListener(ColorChangeListener listener) {
		this.listener = listener;
	}

	public void setColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		alpha = Color.alpha(color);
		hue = hsv[0];
		saturation = hsv[1];
		value = hsv[2];
		colorChanged();
	}

	public int getColor() {
		return Color.HSVToColor(alpha, new float[] { hue, saturation, value });
	}

	/** Drops any drag in progress. */
	public void resetPicker() {
		tracking = 0;
		invalidate();
	}

	private void colorChanged() {
		invalidate();
		if (listener != null) {
			listener.onColorChanged(getColor());
		}
	}

	private float squareRight() {
		// Leaves one offset on the left and one between square and strip; e.g. width 300, density
		// 1 gives 300 - 20 - 30 = 250.
		return getWidth() - getDrawingOffset() * 2 - HUE_BAR_WIDTH * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = Math.round(260 * density);
		}
		// Height is the smaller of width and 260 dp, minus the strip width; e.g. density 1 and
		// width 400 give 260 - 30 = 230.
		setMeasuredDimension(width, Math.round(Math.min(width, 260 * density) - HUE_BAR_WIDTH * density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float offset = getDrawingOffset();
		float right = squareRight();
		float bottom = getHeight() - offset;
		int pure = Color.HSVToColor(new float[] { hue, 1f, 1f });
		paint.setShader(new LinearGradient(offset, 0, right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP));
		canvas.drawRect(offset, offset, right, bottom, paint);
		// Transparent-to-black overlay darkens toward the bottom, which shows value.
		paint.setShader(new LinearGradient(0, offset, 0, bottom, 0, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(offset, offset, right, bottom, paint);
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			// Seven stops from 360 down to 0 in 60-degree steps, so red sits at both ends and the
			// strip matches hue = 360 - y * 360 in onTouchEvent.
			hues[i] = Color.HSVToColor(new float[] { 360f - i * 60f, 1f, 1f });
		}
		paint.setShader(new LinearGradient(0, offset, 0, bottom, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(right + offset, offset, getWidth() - offset, bottom, paint);
		// Clears the shader so the shared paint holds no gradient after drawing.
		paint.setShader(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float offset = getDrawingOffset();
		float right = squareRight();
		float height = Math.max(1f, getHeight() - offset * 2);
		float x = event.getX();
		// Vertical position as a fraction of the drawn height, clamped to 0..1.
		float y = Math.max(0f, Math.min(1f, (event.getY() - offset) / height));
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The mode is chosen only on ACTION_DOWN, so a drag keeps its target even after
			// crossing into the other area.
			tracking = x <= right ? 1 : 2;
		}
		if (tracking == 1) {
			saturation = Math.max(0f, Math.min(1f, (x - offset) / Math.max(1f, right - offset)));
			// Top edge gives value 1.
			value = 1f - y;
		} else if (tracking == 2) {
			// E.g. y = 0.25 gives hue 270.
			hue = 360f - y * 360f;
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			tracking = 0;
		}
		// Runs for every event, including ACTION_UP and events with no drag in progress.
		colorChanged();
		return true;
	}
}
