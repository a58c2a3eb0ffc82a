/*
 * Stores the selected spinner position as the style's fontIndex, with no mapping, and redraws the
 * preview. When nothing is selected, the index keeps its last value.
 */
package ru.zalritia.android.geocam.logo;

import android.view.View;
import android.widget.AdapterView;

final class StyleSpinnerListener implements AdapterView.OnItemSelectedListener {
    final LogoEditActivity activity;

    StyleSpinnerListener(LogoEditActivity activity) {
        this.activity = activity;
    }

    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        this.activity.logo.getStyle().fontIndex = position;
        LogoEditActivity.refreshPreview(this.activity);
    }

    public final void onNothingSelected(AdapterView adapterView) {
    }
}
