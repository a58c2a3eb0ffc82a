package ru.zalritia.android.geocam.view;

import android.content.DialogInterface;
import android.widget.EditText;

import ru.zalritia.android.geocam.App;

/**
 * Handler hiding the keyboard of the name editor.
 */
final class ApplyNameListener implements DialogInterface.OnClickListener {
	/** Parent window. */
	final GeoPhotoViewer viewer;
	/** Editor whose keyboard is hidden. */
	private final EditText input;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param owner
	 *            parent window
	 * @param editor
	 *            editor whose keyboard is hidden
	 */
	ApplyNameListener(final GeoPhotoViewer owner, final EditText editor) {
		super();
		this.viewer = owner;
		this.input = editor;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Only hides the keyboard; the entered text is discarded.
		App.hideKeyboard(this.viewer, this.input);
	}
}
