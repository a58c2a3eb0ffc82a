package ru.zalritia.android.geocam.cam;

/**
 * Clears the controller's held fix, accuracy and satellite count and reports an empty location;
 * CameraController posts it 60 s after the latest fix.
 */
final class LocationTimeoutTask implements Runnable {
	final CameraController owner;

	LocationTimeoutTask(CameraController trakcer) {
		this.owner = trakcer;
	}

	@Override
	public final void run() {
		owner.location = null;
		owner.accuracy = 0.0F;
		owner.satellites = 0;
		if (owner.activity != null) {
			owner.activity.onLocationUpdate(null, owner.gpsState, owner.networkState, 0, owner.hasSensors);
		}
	}
}
