/*
 * Opens the camera, waits on the activity's start latch, then starts the preview. startFailed is
 * cleared first and set by a CameraException or an interrupted wait, though an interrupted wait
 * still attempts the preview.
 */
package ru.zalritia.android.geocam.cam;

import java.util.concurrent.CountDownLatch;

final class CameraStartupRunnable implements Runnable {
	final CameraActivity activity;
	CountDownLatch latch;
	
	CameraStartupRunnable(CameraActivity context) {
		activity = context;
		latch = context.startLatch;
	}
	
	public final void run() {
		try {
			activity.startFailed = false;
			activity.openCamera();
			try {
				latch.await();
			} catch(InterruptedException ex) {
				activity.startFailed = true;
			}
			activity.startCameraPreview();
		} catch(CameraException ex) {
			activity.startFailed = true;
		}
	}
}
