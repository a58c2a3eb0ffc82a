/*
 * Copies the first text field into slot 0 on every change and re-renders, reloading the preview
 * only when saveLogo reports success.
 */
package ru.zalritia.android.geocam.logo;

import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;

import java.io.File;

final class FirstTextWatcher implements TextWatcher {
	final LogoEditActivity activity;
	
	FirstTextWatcher(LogoEditActivity activity2) {
		activity = activity2;
	}

	public final void afterTextChanged(Editable s) {
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Reads the whole field rather than the changed range, so the slot always holds the complete
	 * current text. This runs once per edit and writes the JPEG each time.
	 */
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		String txt = activity.firstTextEdit.getText().toString();
		activity.logo.getSlot(0).text = txt;
		if (activity.saveLogo(activity.logo)) {
			String path = new File(new File(activity.logo.getFilePath()).getParent(), (new StringBuilder(String.valueOf(activity.logo.name))).append(".jpg").toString()).getPath();
			activity.previewView.setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}
}
