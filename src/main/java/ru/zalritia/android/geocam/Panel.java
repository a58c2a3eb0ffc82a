package ru.zalritia.android.geocam;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * Sliding panel: a handle view that opens and closes a content view by a click, a drag or a fling.
 * Attributes (AttributeIds.attrIds): position (0 top, 1 bottom, 2 left, 3 right), animationDuration,
 * linearFlying, handle, content, openedHandle, closedHandle, weight (share of the parent's size the
 * content takes).
 */
public class Panel extends LinearLayout {
	final int position;
	final int orientation;
	final int animationDuration;
	final boolean linearFlying;
	private final int handleId;
	private final int contentId;
	private final Drawable openedHandle;
	private final Drawable closedHandle;
	private final float weight;
	View handle;
	View content;
	int contentWidth;
	int contentHeight;
	float trackX;
	float trackY;
	float velocity;
	boolean closing;
	boolean bringToFrontOnTouch;
	Interpolator interpolator;
	PanelState state = PanelState.READY;
	final MapFileLoader gestureListener = new MapFileLoader(this);
	final GestureDetector gestureDetector;
	final Runnable slideRunnable = new PanelSlideRunnable(this);
	final PanelAnimationListener animationListener = new PanelAnimationListener(this);

	public Panel(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.attrIds);
		// Defaults: bottom panel, 750 ms animation, no linear flying, weight 0 so the content
		// keeps its own layout size.
		position = a.getInt(0, 1);
		animationDuration = a.getInteger(1, 750);
		linearFlying = a.getBoolean(2, false);
		handleId = a.getResourceId(3, 0);
		contentId = a.getResourceId(4, 0);
		openedHandle = a.getDrawable(5);
		closedHandle = a.getDrawable(6);
		weight = a.getFloat(7, 0);
		a.recycle();
		// Top and bottom panels slide vertically, left and right ones horizontally.
		orientation = position == 0 || position == 1 ? VERTICAL : HORIZONTAL;
		setOrientation(orientation);
		gestureDetector = new GestureDetector(context, gestureListener);
		// Long presses are not reported to the gesture listener.
		gestureDetector.setIsLongpressEnabled(false);
	}

	static float clamp(final float value, final float min, final float max) {
		return Math.max(min, Math.min(max, value));
	}

	public boolean isOpen() {
		// True as soon as an opening slide starts, since prepareSlide makes the content visible
		// before it moves.
		return content.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		// The content lies on the far side of the handle: above/left of it for top/left panels.
		removeView(handle);
		removeView(content);
		if (position == 0 || position == 2) {
			addView(content);
			addView(handle);
		} else {
			addView(handle);
			addView(content);
		}
		handle.setOnTouchListener(new PanelTouchListener(this));
		handle.setOnClickListener(new PanelClickListener(this));
		// Starts closed; finishSlide then sets the closed handle drawable.
		content.setVisibility(View.GONE);
		finishSlide();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Content gets weight times the parent's last laid-out size, e.g. height 800 and weight
		// 0.4 give 320 px; the first pass sees 0.
		if (weight > 0 && getParent() instanceof View) {
			final View parent = (View) getParent();
			if (orientation == VERTICAL) {
				content.getLayoutParams().height = (int) (parent.getHeight() * weight);
			} else {
				content.getLayoutParams().width = (int) (parent.getWidth() * weight);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		// Kept for dispatchDraw offsets; both are 0 while the content is GONE.
		contentWidth = content.getWidth();
		contentHeight = content.getHeight();
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		if (state == PanelState.ABOUT_TO_ANIMATE && !closing) {
			// An opening panel starts drawn where the hidden content would be.
			final int sign = position == 0 || position == 2 ? -1 : 1;
			if (orientation == VERTICAL) {
				canvas.translate(0, sign * contentHeight);
			} else {
				canvas.translate(sign * contentWidth, 0);
			}
		} else if (state == PanelState.TRACKING || state == PanelState.FLYING) {
			canvas.translate(trackX, trackY);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Starts a slide: a closed panel shows its content so it gets its size before the slide runs.
	 * @return false while another slide is running
	 */
	boolean prepareSlide() {
		// A second request is refused, not queued.
		if (state != PanelState.READY) {
			return false;
		}
		state = PanelState.ABOUT_TO_ANIMATE;
		// Direction is fixed by the visibility at the start of the slide.
		closing = content.getVisibility() == View.VISIBLE;
		if (!closing) {
			content.setVisibility(View.VISIBLE);
		}
		return true;
	}

	/** Ends a slide: the handle shows the opened or the closed drawable. */
	void finishSlide() {
		state = PanelState.READY;
		final Drawable d = isOpen() ? openedHandle : closedHandle;
		// Without a drawable the handle background stays as it was.
		if (d != null) {
			handle.setBackgroundDrawable(d);
		}
		invalidate();
	}
}
