/*
 * Writes the seek bar's progress into the second slot's text size, shows the number in
 * secondSizeLabel and redraws the preview. fromUser is not checked, so progress set from code
 * applies too. Touch start and stop do nothing.
 */
package ru.zalritia.android.geocam.logo;

import android.widget.SeekBar;

final class SecondSizeListener implements SeekBar.OnSeekBarChangeListener {
    final LogoEditActivity activity;

    SecondSizeListener(LogoEditActivity activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.activity.logo.getSlot(1).textSize = progress;
        this.activity.secondSizeLabel.setText(Integer.toString(progress));
        LogoEditActivity.refreshPreview(this.activity);
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
