/*
 * Broadcast receiver that calls the gallery's checkStorage on every broadcast it receives,
 * ignoring the intent's action and extras.
 */
package ru.zalritia.android.geocam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refresh some gui parts.
 */
final class MediaStateReceiver extends BroadcastReceiver {
	final ProjectGallery gallery;
	
	MediaStateReceiver(final ProjectGallery gallery) {
		super();
		this.gallery = gallery;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		gallery.checkStorage();
	}
}
