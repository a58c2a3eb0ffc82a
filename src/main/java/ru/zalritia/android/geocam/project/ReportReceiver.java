package ru.zalritia.android.geocam.project;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Storage mounted or removed: the tab reads the state again.
 */
final class ReportReceiver extends BroadcastReceiver {
	final ReportTab tab;

	ReportReceiver(ReportTab tab) {
		this.tab = tab;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the storage state is read again; the report list is not reloaded here.
		tab.updateStorageState();
	}
}
