/*
 * Select-all checkbox handler. While the gallery has a selection, checking it adds every row
 * position and unchecking clears the set. The adapter is then invalidated, so every row redraws
 * its checkbox.
 */
package ru.zalritia.android.geocam.maps;

import android.view.View;
import android.widget.CheckBox;

final class SelectAllListener implements View.OnClickListener {

    final MapsGalleryActivity activity;

    SelectAllListener(MapsGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.hasSelection()) {
            // The clicked view must be a CheckBox, or the cast throws ClassCastException.
            CheckBox cb = (CheckBox) v;
            if (cb.isChecked()) {
                final int totalItems = activity.adapter.getCount();
                for (int i = 0; i < totalItems; i++) {
                    activity.selected.add(i);
                }
            } else {
                activity.selected.clear();
            }
            activity.adapter.notifyDataSetInvalidated();
        }
    }
}
