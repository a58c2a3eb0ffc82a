/*
 * Handles the OK button of the create-project name dialog. It stores the typed text in the
 * gallery's pendingName, then branches three ways: an empty name ends loading, a name that already
 * exists shows a toast and reopens dialog 0, and any other name starts an InsertProjectTask for
 * the gallery.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

final class CreateProjectOkListener implements DialogInterface.OnClickListener {
	private final EditText nameInput;
	final ProjectGallery gallery;

	CreateProjectOkListener(final ProjectGallery gallery,	final EditText nameInput) {
		this.gallery = gallery;
		this.nameInput = nameInput;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The text is not trimmed, so a name of only spaces is not empty here.
		gallery.pendingName = nameInput.getText().toString();
		// An empty name adds nothing and, as Cancel does, clears the loading flag.
		if (gallery.pendingName.length() == 0) {
			gallery.loading = false;
		} else {
			if (ProjectFiles.projectExists(gallery.pendingName)) {
				Toast.makeText(App.getContext(), StringIds.project_exists, Toast.LENGTH_SHORT).show();
				// Removing dialog 0 first makes the activity build it afresh instead of showing
				// its cached instance again.
				gallery.removeDialog(0);
				gallery.showDialog(0);				
			} else {
				new InsertProjectTask(gallery).execute();
			}
		}
	}
}
