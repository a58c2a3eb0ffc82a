/*
 * Select-all checkbox handler for the geoobjects tab that acts only while selection mode is on. It
 * fills or empties the tab's selection and swaps the action button label between its default and
 * selected texts. It then refreshes the adapter's checkmarks.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.view.View;
import android.widget.CheckBox;

import ru.zalritia.android.geocam.StringIds;

final class SelectAllListener implements View.OnClickListener {
	final GeoobjectsTab tab;
	
	SelectAllListener(GeoobjectsTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(View v) {
		if (tab.isSelecting()) {
			if (((CheckBox)v).isChecked()) {
				// Adds every position from 0 to count minus 1.
				int itemCount = tab.adapter.getCount();
				for (int i = 0; i < itemCount; i++) {
					tab.selection.add(i);
				}
				if (tab.actionButton.getText().equals(tab.getResources().getString(StringIds.actionDefault))) {
					tab.actionButton.setText(tab.getString(StringIds.actionSelected));
				}
			}
			else {
				if (tab.actionButton.getText().equals(tab.getResources().getString(StringIds.actionSelected))) {
					tab.actionButton.setText(StringIds.actionDefault);
				}
				tab.selection.clear();
			}
			
			tab.adapter.setCheckedPositions(tab.selection);
			tab.adapter.notifyDataSetInvalidated();
			
			// A button with the default label stays enabled even with nothing selected, while the
			// selected label needs at least one item. So unticking with five rows checked resets
			// the label and leaves the button enabled.
			if (tab.actionButton.getText().equals(tab.getResources().getString(StringIds.actionDefault))) {
				tab.actionButton.setEnabled(true);
			}
			else {
				tab.actionButton.setEnabled(tab.selection.size() > 0);
			}
		}
	}
}
