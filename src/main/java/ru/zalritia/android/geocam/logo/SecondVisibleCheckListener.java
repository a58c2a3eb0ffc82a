/*
 * Copies the checkbox state into the second text slot's visible flag and redraws the preview, so
 * the slot is drawn exactly while the box is checked.
 */
package ru.zalritia.android.geocam.logo;

import android.widget.CompoundButton;

final class SecondVisibleCheckListener implements CompoundButton.OnCheckedChangeListener {
    final LogoEditActivity activity;

    SecondVisibleCheckListener(LogoEditActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        this.activity.logo.getSlot(1).visible = isChecked;
        LogoEditActivity.refreshPreview(this.activity);
    }
}
