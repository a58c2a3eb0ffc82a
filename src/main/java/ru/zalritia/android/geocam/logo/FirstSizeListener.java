/*
 * Applies the seek bar's value as the first slot's text size, updates the size label and
 * re-renders the preview.
 */
package ru.zalritia.android.geocam.logo;

import android.graphics.BitmapFactory;
import android.widget.SeekBar;

import java.io.File;

final class FirstSizeListener implements SeekBar.OnSeekBarChangeListener {
	final LogoEditActivity activity;
	
	FirstSizeListener(LogoEditActivity a) {
		activity = a;
	}

	/**
	 * fromUser is not checked, so setProgress calls made after this listener is attached also save
	 * and re-render. The bar's maximum of 40, set in onCreate, bounds the size.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.logo.getSlot(0).textSize = progress;
		activity.firstSizeLabel.setText(Integer.toString(progress));
		if (activity.saveLogo(activity.logo)) {
			String path = new File(new File(activity.logo.getFilePath()).getParent(), (new StringBuilder(String.valueOf(activity.logo.name))).append(".jpg").toString()).getPath();
			activity.previewView.setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
