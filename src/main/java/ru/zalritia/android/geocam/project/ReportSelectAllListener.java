/*
 * Select-all checkbox handler: while the tab is selecting, checking it selects every row and
 * unchecking it clears the selection.
 */
package ru.zalritia.android.geocam.project;

import android.view.View;
import android.widget.CheckBox;

final class ReportSelectAllListener implements View.OnClickListener {
	final ReportTab tab;
	
	ReportSelectAllListener(ReportTab tab) {this.tab= tab;}
	
	@Override
	public void onClick(View v) {
		if (tab.isSelecting()) {
			CheckBox checkBox = (CheckBox) v;
			boolean checked = checkBox.isChecked();
			if (checked) {
				// Adds positions 0 to count-1; five rows give {0,1,2,3,4}.
				int size = tab.adapter.getCount();
				for (int i = 0; i < size; i++)
					tab.selected.add(i);
			} else
				tab.selected.clear();
			// просим адаптер перезапустить вью для корректного отображения чекбоксов
			tab.adapter.notifyDataSetInvalidated();
			// The action button stays enabled only while something is selected.
			tab.actionButton.setEnabled(tab.selected.size() > 0);
		}
	}
}
