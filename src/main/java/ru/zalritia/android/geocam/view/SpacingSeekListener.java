package ru.zalritia.android.geocam.view;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

final class SpacingSeekListener implements SeekBar.OnSeekBarChangeListener {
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
	 * @param spacingWidth
	 *            first bar passed to the overlay
	 * @param spacingHeight
	 *            second bar passed to the overlay
	 * @param info
	 *            text view to paste progress value for
	 */
	SpacingSeekListener(final GeoPhotoViewer owner, final SharedPreferences prefs, final SeekBar spacingWidth, final SeekBar spacingHeight, final TextView info) {
		super();
		this.viewer = owner;
		this.preferences = prefs;
		this.widthBar = spacingWidth;
		this.heightBar = spacingHeight;
		this.valueView = info;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Stores progress as a String, so readers of "s_spc" must parse it.
		this.preferences.edit().putString("s_spc", Integer.toString(progress)).commit();
		// Both bars are read again here, so a change on either one updates the overlay with the
		// current pair.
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
