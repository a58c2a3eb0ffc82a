package ru.zalritia.android.geocam.project;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Storage mounted or removed: the tab reads the state again and reloads its photos.
 */
final class UpdateReceiver extends BroadcastReceiver {
	final GeoPhotoTab tab;

	UpdateReceiver(GeoPhotoTab tab) {
		this.tab = tab;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The state is read before the reload, so the reload sees whether storage is present.
		tab.updateStorageState();
		tab.reloadPhotos();
	}
}
