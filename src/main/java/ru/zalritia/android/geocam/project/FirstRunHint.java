package ru.zalritia.android.geocam.project;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Shows the multi-select hint until the options menu has been opened twice.
 */
final class FirstRunHint implements Runnable {
	final GeoPhotoTab tab;
	private final SharedPreferences preferences;

	FirstRunHint(GeoPhotoTab tab, SharedPreferences preferences) {
		this.tab = tab;
		this.preferences = preferences;
	}

	public void run() {
		// A missing preference counts as 0. This runnable only shows the hint; HideViewListener
		// hides it.
		if (preferences.getInt("how_multireport", 0) < 2)
			tab.hintView.setVisibility(View.VISIBLE);
	}
}
