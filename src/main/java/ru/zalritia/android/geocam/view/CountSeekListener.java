package ru.zalritia.android.geocam.view;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

final class CountSeekListener implements SeekBar.OnSeekBarChangeListener {
	/** Parent viewer. */
	final GeoPhotoViewer viewer;
	/** Preferences to store settings to. */
	private final SharedPreferences preferences;
	/** First bar whose progress is passed to the overlay. */
	private final SeekBar widthBar;
	/** Second bar whose progress is passed to the overlay. */
	private final SeekBar heightBar;
	/** Text view showing current value. */
	private final TextView valueView;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param owner
	 *            parent window
	 * @param prefs
	 *            preferences instance
	 * @param countWidth
	 *            first bar passed to the overlay
	 * @param countHeight
	 *            second bar passed to the overlay
	 * @param info
	 *            text view to paste progress value for
	 */
	CountSeekListener(final GeoPhotoViewer owner, final SharedPreferences prefs, final SeekBar countWidth, final SeekBar countHeight, final TextView info) {
		super();
		this.viewer = owner;
		this.preferences = prefs;
		this.widthBar = countWidth;
		this.heightBar = countHeight;
		this.valueView = info;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Stored as a String under "s_cnt". The overlay below still gets setSpacing, the same call
		// the spacing listener makes.
		this.preferences.edit().putString("s_cnt", Integer.toString(progress)).commit();
		// The overlay receives both count bars' current progress, whichever bar moved.
		this.viewer.mapOverlay.setSpacing(this.widthBar.getProgress(), this.heightBar.getProgress());
		this.valueView.setText(Integer.toString(progress));
	}
	
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		// no-op
	}
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		// no-op
	}
}
