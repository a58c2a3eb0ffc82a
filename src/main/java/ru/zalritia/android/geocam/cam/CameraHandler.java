/*
 * Dispatches messages on the CameraActivity it holds: what 0 starts tracking, 1 applies settings,
 * 2 clears the turn-screen-on window flag, and 3 shows the info dialog. Any other code is ignored.
 */
package ru.zalritia.android.geocam.cam;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

final class CameraHandler extends Handler {
	final CameraActivity activity;

	private CameraHandler(CameraActivity activity2) {
		this.activity = activity2;
	}

	/**
	 * The byte argument is unused; it only selects this constructor, which delegates to the
	 * private one.
	 */
	CameraHandler(CameraActivity activity2, byte b) {
		this(activity2);
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.startTracking();
			break;
		case 1:
			activity.applySettings();
			break;
		case 2:
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			break;
		case 3:
			// The info dialog appears at most once: the flag is set to false before dialog 2 is
			// shown, and later messages return early.
			if (activity.preferences.getBoolean("show_info", true)) {
				activity.preferences.edit().putBoolean("show_info", false).commit();
				activity.showDialog(2);
				break;
			} else {
				return;
			}
		}
	}
}
