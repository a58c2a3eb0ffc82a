/*
 * Shows its prepared message as a long toast through the application context; PasteResultUpdater
 * posts it for skipped tags.
 */
package ru.zalritia.android.geocam.project;

import android.widget.Toast;

import ru.zalritia.android.geocam.App;

final class ToastShower implements Runnable  {
	final PasteResultUpdater parent;
	private final String message;
	ToastShower(PasteResultUpdater parent, final String message) {
		this.parent = parent;
		this.message = message;
	}
	
	@Override
	public void run() {
		Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
	}
	
}
