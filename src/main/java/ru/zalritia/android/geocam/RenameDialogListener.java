/*
 * Handles both cancelling and clicking a rename dialog, and either path ends in the activity's
 * cancelRename. On a click, the soft keyboard is first hidden for the name field when one was
 * given.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;
import android.widget.EditText;

final class RenameDialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	final RenameActivity activity;
	final EditText nameField;
	
	public RenameDialogListener(RenameActivity a, EditText et){
		this.activity = a;
		this.nameField = et;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog){
		this.activity.cancelRename();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) { 		  
		if (this.nameField != null) {		
			App.hideKeyboard(this.activity, this.nameField);
		}          
		this.activity.cancelRename();
	}
}
