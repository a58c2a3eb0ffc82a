/*
 * In selection mode only, the select-all checkbox adds every adapter position to the tab's
 * selected items or clears them. It then redraws the grid and enables the action button only while
 * something is selected.
 */
package ru.zalritia.android.geocam.project;

import android.view.View;
import android.widget.CheckBox;

/**
 * Select-all checkbox of the photo grid: checked selects every position, unchecked none.
 */
final class SelectAllListener implements View.OnClickListener {
	final GeoPhotoTab tab;

	SelectAllListener(GeoPhotoTab tab) {
		this.tab = tab;
	}

	public void onClick(View v) {
		if (tab.isSelectionMode()) {
			if (((CheckBox) v).isChecked()) {
				for (int i = 0, n = tab.adapter.getCount(); i < n; i++)
					tab.selectedItems.add(i);
			} else
				tab.selectedItems.clear();
			tab.adapter.notifyDataSetInvalidated();
			tab.actionButton.setEnabled(tab.selectedItems.size() > 0);
		}
	}
}
