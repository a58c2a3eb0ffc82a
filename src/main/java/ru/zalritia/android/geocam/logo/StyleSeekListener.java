/*
 * Stores the seek bar's progress as the style's offsetY, shows the number in lineWidthLabel and
 * redraws the preview. fromUser is not checked, and touch start and stop do nothing.
 */
package ru.zalritia.android.geocam.logo;

import android.widget.SeekBar;

final class StyleSeekListener implements SeekBar.OnSeekBarChangeListener {
    final LogoEditActivity activity;

    StyleSeekListener(LogoEditActivity activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.activity.logo.getStyle().offsetY = progress;
        this.activity.lineWidthLabel.setText(Integer.toString(progress));
        LogoEditActivity.refreshPreview(this.activity);
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
