/*
 * Copies the checkbox state into the whole project's visible flag, rather than a single slot's
 * flag, and redraws the preview.
 */
package ru.zalritia.android.geocam.logo;

import android.widget.CompoundButton;

final class ProjectVisibleListener implements CompoundButton.OnCheckedChangeListener {
    final LogoEditActivity activity;

    ProjectVisibleListener(LogoEditActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        this.activity.logo.visible = isChecked;
        LogoEditActivity.refreshPreview(this.activity);
    }
}
