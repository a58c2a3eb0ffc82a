package ru.zalritia.android.geocam.view;

import android.content.DialogInterface;
import android.widget.EditText;

import ru.zalritia.android.geocam.App;

/**
 * Handler of input name confirmation events.
 */
final class SaveNameListener implements DialogInterface.OnClickListener {
	/** Parent window. */
	final GeoPhotoViewer viewer;
	/** Editor to read the name from. */
	private final EditText input;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param owner
	 *            parent window
	 * @param editor
	 *            editor to read data from
	 */
	SaveNameListener(final GeoPhotoViewer owner, final EditText editor) {
		super();
		this.viewer = owner;
		this.input = editor;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The keyboard is hidden before the text is read and saved.
		App.hideKeyboard(this.viewer, this.input);
		final String newName = this.input.getText().toString();
		// Saves the text as typed, which may be empty.
		this.viewer.saveComment(newName);
	}
}
