/*
 * Cancel button handler for the rename dialog that only hides the soft keyboard tied to the name
 * field, leaving the gallery's data unchanged.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;
import android.widget.EditText;

final class RenameProjectCancelListener implements DialogInterface.OnClickListener {
	
	final ProjectGallery gallery;
	private final EditText nameInput;
	
	RenameProjectCancelListener(final ProjectGallery gallery, final EditText nameInput) {
		this.gallery = gallery;
		this.nameInput = nameInput;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		App.hideKeyboard(gallery, nameInput);
	}
}
