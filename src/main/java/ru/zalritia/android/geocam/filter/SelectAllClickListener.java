/*
 * Select-all checkbox handler that acts only while the gallery is in selection mode. Checking adds
 * every adapter position from 0 to count minus 1 to selectedIds, and unchecking clears it. The
 * list is then redrawn so the row checkboxes follow. In mode 14 the action button stays enabled
 * even with nothing selected.
 */
package ru.zalritia.android.geocam.filter;

import android.view.View;
import android.widget.CheckBox;

final class SelectAllClickListener implements View.OnClickListener {
    final FilterGallery gallery;
    
    SelectAllClickListener(FilterGallery gallery) {
        this.gallery = gallery;
    }
    
    @Override
    public final void onClick(View view) {
        FilterGallery f = gallery;
        if (f.isSelectionMode()) {
            if (((CheckBox) view).isChecked()) {
                int count = f.adapter.getCount();
                for (int i = 0; i < count; i++) {
                    f.selectedIds.add(i);
                }
            } else {
            	f.selectedIds.clear();
            }
            f.adapter.notifyDataSetInvalidated();
            f.actionButton.setEnabled(f.mode == 14 ||
            		f.selectedIds.size() > 0);
        }
    }
    
}
