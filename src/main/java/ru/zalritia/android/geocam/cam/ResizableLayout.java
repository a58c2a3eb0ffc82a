/*
 * A LinearLayout positioned against anchor views of its RelativeLayout parent; unless in
 * full-screen mode, it measures itself as a square.
 */
package ru.zalritia.android.geocam.cam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ru.zalritia.android.geocam.R;

public class ResizableLayout extends LinearLayout {

	public ResizableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private boolean fullScreen, compact;
	/**
	 * The parent must be a RelativeLayout, since the params are cast. The view sits above the
	 * full-screen or normal anchor. In compact mode it sits left of the full-screen left anchor
	 * whatever fullscreen is; otherwise it sits left of the anchor matching the mode.
	 */
	public final void applyLayout(boolean fullscreen, boolean isCompact) {
		fullScreen = fullscreen; compact = isCompact;
		RelativeLayout.LayoutParams rip = (RelativeLayout.LayoutParams) getLayoutParams();
		int able = fullscreen ? R.id.fullscreen_above_anchor : R.id.above_anchor;
		rip.getRules()[RelativeLayout.ABOVE] = able;
		if(!isCompact) {
			int bable = fullscreen ? R.id.fullscreen_left_anchor : R.id.left_anchor;
			rip.getRules()[RelativeLayout.LEFT_OF] = bable;
		} else rip.getRules()[RelativeLayout.LEFT_OF] = R.id.fullscreen_left_anchor;
		setLayoutParams(rip);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(fullScreen) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// square layout using the smaller of the two specs
		if(heightMeasureSpec <= widthMeasureSpec) widthMeasureSpec = heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
