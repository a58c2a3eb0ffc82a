/*
 * Click handler that hides the tab's hint view and frees its layout space.
 */
package ru.zalritia.android.geocam.project;

import android.view.View;

final class HideViewListener implements View.OnClickListener {
	final GeoPhotoTab tab;

	HideViewListener(GeoPhotoTab tab) {
		this.tab = tab;
	}

	public void onClick(View v) {
		tab.hintView.setVisibility(View.GONE);
	}
}
