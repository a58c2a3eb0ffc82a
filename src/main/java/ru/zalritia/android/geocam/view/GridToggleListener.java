package ru.zalritia.android.geocam.view;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class GridToggleListener implements CompoundButton.OnCheckedChangeListener {
	/** Parent viewer. */
	final GeoPhotoViewer viewer;
	/** Preferences to store settings to. */
	private final SharedPreferences preferences;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param owner
	 *            parent window
	 * @param prefs
	 *            preferences instance
	 */
	GridToggleListener(final GeoPhotoViewer owner, final SharedPreferences prefs) {
		super();
		this.viewer = owner;
		this.preferences = prefs;
	}
	
	@Override
	public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		// commit() writes to storage synchronously on the UI thread and stores the latest checked
		// state.
		this.preferences.edit().putBoolean("show_grid_txt", isChecked).commit();
	}
}
