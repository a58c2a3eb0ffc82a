/*
 * OK handler for the rename dialog: it hides the keyboard, trims the typed text and hands it to
 * the gallery's changeFilter.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;
import android.widget.EditText;

final class RenameProjectOkListener implements DialogInterface.OnClickListener {
	final ProjectGallery gallery;
	private final EditText nameInput;

	RenameProjectOkListener(final ProjectGallery gallery, final EditText nameInput) {
		this.gallery = gallery;
		this.nameInput = nameInput;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		App.hideKeyboard(gallery, nameInput);
		final String s = nameInput.getText().toString().trim();
		// Blank or all-space input is ignored, so changeFilter never gets an empty name.
		if (s.length() > 0) {
			gallery.changeFilter(s);
		}
	}
}
