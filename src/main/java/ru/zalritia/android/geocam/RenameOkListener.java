/*
 * On a rename dialog click, hides the soft keyboard and passes the name field's current text to
 * checkNewName. The field is read without a null check, so it must not be null.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;
import android.widget.EditText;

final class RenameOkListener implements DialogInterface.OnClickListener {
	final RenameActivity activity;
	private final EditText nameField;

	RenameOkListener(RenameActivity activity, EditText nameField){
		this.activity = activity;
		this.nameField = nameField;
	}

	@Override
	public final void onClick(DialogInterface whichDialog, int whichSpecific){
		App.hideKeyboard(this.activity, this.nameField);
		activity.checkNewName(this.nameField.getText().toString());
	}
}
