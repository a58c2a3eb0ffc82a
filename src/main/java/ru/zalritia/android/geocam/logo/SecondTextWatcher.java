/*
 * Copies the second text field into slot 1 on every change and re-renders, reloading the preview
 * only when saveLogo reports success.
 */
package ru.zalritia.android.geocam.logo;

import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;

import java.io.File;

final class SecondTextWatcher implements TextWatcher {
	final LogoEditActivity activity;
	
	SecondTextWatcher(LogoEditActivity activity2) {
		activity = activity2;
	}
	
	public final void afterTextChanged(Editable s) {
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Reads the whole field instead of the changed range, so slot 1 always holds the complete
	 * current text. Every edit triggers a full render and a JPEG write.
	 */
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		String txt = activity.secondTextEdit.getText().toString();
		activity.logo.getSlot(1).text = txt;
		if (activity.saveLogo(activity.logo)) {
			String path = new File(new File(activity.logo.getFilePath()).getParent(), (new StringBuilder(String.valueOf(activity.logo.name))).append(".jpg").toString()).getPath();
			activity.previewView.setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}
}
