/*
 * Tracks device orientation from the accelerometer and magnetometer, keeps a filtered location fix
 * from the GPS and network providers, and reports both to the attached CameraActivity. Sensor
 * events fill two arrays, and once both exist and no capture is in progress, updateOrientation
 * turns them into smoothed angles in degrees and a frame index. Each fix passes through
 * onLocationChanged, which decides whether to replace the held fix, saves it to shared preferences
 * and pushes the state on. A 60 s timeout task clears the fix when no new one arrives.
 * beginCapture and endCapture bracket a shot, freezing orientation and snapshotting the fix that
 * getLocation returns.
 */
package ru.zalritia.android.geocam.cam;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.coords.AxisSmoother;

public final class CameraController extends GnssStatus.Callback implements SensorEventListener, LocationListener {
	/**
	 * True only when both the accelerometer and the magnetometer registered in startSensors; it is
	 * passed along with every location report.
	 */
	boolean hasSensors;
	CameraActivity activity;
	/**
	 * Set by startLocationUpdates; while false, stopLocationUpdates does nothing and
	 * updateOrientation leaves fix accuracy out of the quality code.
	 */
	public boolean gpsEnabled;

	private SensorManager sensorManager;
	private LocationManager locationManager;
	/**
	 * Holds the horizontal view angle given to setViewAngles and returned by
	 * getHorizontalViewAngle; the sensor code never writes it.
	 */
	private float azimuth;
	private float pitch;
	/**
	 * Orientation hint read in attach; updateOrientation remaps the axes only for values 0 and 1.
	 */
	private int displayRotation;

	/**
	 * Created on the constructing thread, so the timeout task and the GNSS status callbacks run on
	 * that thread's looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Cleared by beginCapture and set by endCapture; while false, sensor events still store their
	 * values but skip updateOrientation.
	 */
	private boolean active = true;

	/**
	 * gravity receives magnetometer values. Both arrays stay null until their sensor's first
	 * event, which keeps updateOrientation from running on half the data.
	 */
	private float[] gravity = null;
	private float[] magnetic = null;
	private float[] orientation = new float[3];
	private float[] rotation = new float[9];
	private float[] remapped = new float[9];
	/**
	 * Smooths the successive orientation triples; the same instance is exposed through
	 * getAxisSmoother.
	 */
	private AxisSmoother orientationFilter = new AxisSmoother();

	/**
	 * Provider states are -1 when disabled, 1 after updates are requested or the provider is
	 * enabled, or the raw status from onStatusChanged. Values at or below 0 count as unavailable
	 * for the menu dialog check.
	 */
	int gpsState = -1;
	int networkState = -1;
	int satellites;
	/**
	 * Held fix, replaced only under the rules in onLocationChanged and cleared by stopUpdates or
	 * the timeout task.
	 */
	Location location;
	/**
	 * Accuracy in metres of the held fix; 0 means none is held, which lets the next accepted fix
	 * replace it without the distance test.
	 */
	float accuracy = 0.0F;

	/**
	 * Starts at 1.0 and stopSensors resets it to 1.0, so until a new reading arrives it passes the
	 * movement test in onLocationChanged (1.0 > 0.5).
	 */
	private float accelNorm = 1.0F;
	private float baseline = 1.0F;
	private boolean firstReading = true;
	/**
	 * Orientation spread in degrees is bucketed with accuracyThresholds, and fix accuracy in
	 * metres with angleThresholds, as updateOrientation uses them.
	 */
	private final float[] accuracyThresholds = new float[] { 1.0F, 3.0F };
	private final float[] angleThresholds = new float[] { 2.0F, 10.0F };
	/**
	 * System.nanoTime of the last accepted fix, the reference for the provider-switch timing.
	 */
	private long fixTime;
	/**
	 * Snapshots taken by beginCapture; getLocation and getSatelliteCount return these, not the
	 * live values.
	 */
	private Location lastFixLocation;
	private int savedSatellites;
	/**
	 * Reposted on every fix, so it clears the fix only after 60 s with none.
	 */
	private Runnable timeoutTask = new LocationTimeoutTask(this);

	public CameraController(SensorManager sensorManager, LocationManager locationManager) {
		this.sensorManager = sensorManager;
		this.locationManager = locationManager;
	}
   
	/**
	 * Returns 0 below threshold[0], 1 below threshold[1], else 2; with {1, 3}, a value of 0.5
	 * gives 0, 2.5 gives 1 and 3.0 gives 2.
	 */
	private static int bucketValue(float value, float[] threshold) {
		 return value < threshold[0] ? 0 : (value < threshold[1] ? 1 : 2);
	}

	/**
	 * Returns false when the device has no default sensor of that type or registration fails;
	 * events arrive at the UI rate.
	 */
	private boolean registerSensor(SensorManager manager, int sensorType) {
		Sensor sensor = manager.getDefaultSensor(sensorType);
		if (sensor != null) {
			return manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		} else {
			return false;
		}
	}

	/**
	 * Requests updates from each enabled provider, with GNSS status only for GPS, and shows the
	 * menu dialog instead when neither is enabled. It then reports the current state and, if a fix
	 * is still held, takes its accuracy and arms the 60 s timeout.
	 */
	private void requestUpdates() {
		if (this.locationManager != null) {
			boolean gpsEnabled = this.locationManager.isProviderEnabled("gps");
			boolean networkEnabled = this.locationManager.isProviderEnabled("network");
			if (!gpsEnabled) {
				gpsState = -1;
			}
			if (gpsEnabled || networkEnabled) {
				if (gpsEnabled) {
					gpsState = 1;
					// A zero interval and zero distance ask for every update the provider offers.
					this.locationManager.requestLocationUpdates("gps", 0L, 0.0F, this);
					this.locationManager.registerGnssStatusCallback(this, handler);
				}
				if (networkEnabled) {
					networkState = 1;
					this.locationManager.requestLocationUpdates("network", 0L, 0.0F, this);
				}
			} else if (this.activity != null) {
				this.activity.showMenuDialog();	
			}
		}
		if (this.activity != null) {
			this.activity.onLocationUpdate(this.location, this.gpsState, this.networkState, this.satellites, this.hasSensors);
		}
		if (this.location != null) {
			this.accuracy = this.location.getAccuracy();
			this.handler.postDelayed(this.timeoutTask, 60000L);
		}
	}

	/**
	 * Removes the location and GNSS callbacks and forgets the fix; provider states and any pending
	 * timeout stay as they are.
	 */
	private void stopUpdates() {
		if (this.locationManager != null) {
			this.locationManager.removeUpdates(this);
			this.locationManager.unregisterGnssStatusCallback(this);
		}
		this.location = null;
		this.accuracy = 0.0F;
		this.satellites = 0;
	}

	/**
	 * Runs only with both sensor arrays filled. The frame index defaults to 60 and is still sent
	 * when getRotationMatrix fails, as it does in free fall.
	 */
	private void updateOrientation() {
		int sampling = 60;
		if (SensorManager.getRotationMatrix(rotation, null, magnetic, gravity)) {
			float[] reMapped = remapped;
			// The array named magnetic holds accelerometer values. This is the acceleration
			// magnitude minus the first reading after startSensors, and onLocationChanged uses
			// it as a movement test.
			float accelNorm = (float) Math.sqrt(magnetic[0] * magnetic[0] + magnetic[1] * magnetic[1] + magnetic[2] * magnetic[2]);
			this.accelNorm = accelNorm;
			this.accelNorm -= baseline;
			if (firstReading) {
				baseline = accelNorm;
				firstReading = false;
			}
			// Hint 0 maps device Z and minus X, and hint 1 maps X and Z; any other hint leaves
			// remapped holding its previous contents.
			switch (displayRotation) {
			case 0:
				SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, reMapped);
				break;
			case 1:
				SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, reMapped);
				break;
			}

			float[] orientationValues = orientation;
			SensorManager.getOrientation(reMapped, orientationValues);
			// Converts the radians from getOrientation to degrees (57.2958 = 180 / pi).
			for (int i = orientationValues.length - 1; i >= 0; i--) {
				orientationValues[i] = (float) (orientationValues[i] * 57.29577951308232D);
			}
			orientationFilter.add(orientationValues);
			float[] average = orientationFilter.getAverages();
			float[] max = orientationFilter.getDistances(average);
			// Wraps azimuth from -180..180 into 0..360, so -90 becomes 270.
			if (average[0] < 0.0F) {
				average[0] += 360.0F;
			}
			// The widest per-axis spread of the smoothed angles is bucketed, then ORed with the
			// bucketed fix accuracy; with GPS on but no accuracy, 2 is forced.
			int quality = bucketValue(Math.max(max[0], Math.max(max[1], max[2])), accuracyThresholds);
			if (gpsEnabled) {
				if (location != null && location.hasAccuracy()) {
					quality |= bucketValue(location.getAccuracy(), angleThresholds);
				} else {
					quality |= 2;
				}
			}
			// Maps quality 0 to 15 and 1 to 30; anything else keeps 60. Spread 0.5 and accuracy
			// 1.5 m give 0|0 = 0, hence 15; spread 2.5 and accuracy 5 m give 1|1 = 1, hence 30;
			// spread 2.5 and accuracy 12 m give 1|2 = 3, hence 60.
			if (quality == 0) {
				sampling = 15;
			} else if (quality == 1) {
				sampling = 30;
			}
			
			if (activity != null) {
				activity.onOrientationChanged(average, max);
			}
		}
    
		if (activity != null) {
			activity.setFrameIndex(sampling);
		}
	}

	public final void detach() {
		activity = null;
	}

	public final void setViewAngles(float azimuth, float pitch) {
		this.azimuth = azimuth;
		this.pitch = pitch;
	}

	/**
	 * If tracking is already on, updates are restarted when the GPS provider's enabled state no
	 * longer matches gpsState; otherwise tracking starts only when useGps asks for it. It always
	 * ends by pushing the current state to the new activity.
	 */
	public final void attach(CameraActivity cameraActivity, boolean useGps) {
		this.activity = cameraActivity;
		this.displayRotation = cameraActivity.getOrientationHint();
		if (this.gpsEnabled) {
			if (this.gpsState == 0 || this.gpsState == -1) {
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					stopUpdates();
					requestUpdates();
				}
			} else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				stopUpdates();
				requestUpdates();
			}
			if (networkState <= 0 && gpsState <= 0 && cameraActivity != null) {
				cameraActivity.showMenuDialog();
			}
		} else if (useGps) {
			startLocationUpdates(useGps);
		}
		cameraActivity.onLocationUpdate(location, gpsState, networkState, satellites, hasSensors);
	}

	public final void startLocationUpdates(boolean enable) {
		gpsEnabled = enable;
		if (gpsEnabled) {
			requestUpdates();
		}
	}

	public final float getHorizontalViewAngle() {
		return azimuth;
	}

	public final float getVerticalViewAngle() {
		return pitch;
	}

	public final void stopLocationUpdates() {
		if (gpsEnabled) {
			stopUpdates();
		}
	}

	/**
	 * Freezes orientation updates and snapshots the fix and satellite count for the shot until
	 * endCapture.
	 */
	public final void beginCapture() {
		active = false;
		lastFixLocation = location;
		savedSatellites = satellites;
	}

	public final void endCapture() {
		active = true;
	}

	public final AxisSmoother getAxisSmoother() {
		return orientationFilter;
	}

	public final Location getLocation() {
		return lastFixLocation;
	}

	public final int getSatelliteCount() {
		return savedSatellites;
	}

	/**
	 * firstReading makes the next orientation update take its acceleration magnitude as the
	 * baseline.
	 */
	public final void startSensors() {
		firstReading = true;
		SensorManager manager = sensorManager;
		boolean accel = registerSensor(manager, Sensor.TYPE_ACCELEROMETER);
		boolean magnetometer = registerSensor(manager, Sensor.TYPE_MAGNETIC_FIELD);
		hasSensors = accel && magnetometer;
	}

	/**
	 * Unregisters this listener from every sensor; resetting accelNorm to 1.0 lets fixes through
	 * the movement test.
	 */
	public final void stopSensors() {
		sensorManager.unregisterListener(this);
		accelNorm = 1.0F;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Counts only satellites used in the fix, and only while the held fix came from GPS. (The
	 * device refuses the older GpsStatus listener from API 31, so the GNSS status callback reports
	 * them.)
	 */
	@Override
	public final void onSatelliteStatusChanged(GnssStatus status) {
		if (location != null && location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			int count = 0;
			for (int i = 0; i < status.getSatelliteCount(); i++) {
				if (status.usedInFix(i)) {
					count++;
				}
			}
			this.satellites = count;
		}
	}
	@Override
	public final void onLocationChanged(Location loc) {
		// Removing before posting keeps a single pending timeout and restarts the 60 s window.
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, 60000L);
		// The first fix is taken as is.
		if (location == null) {
			fixTime = System.nanoTime();
			location = loc;
			accuracy = loc.getAccuracy();
		} else {
			// A fix is weighed for replacement only when acceleration deviates from the baseline
			// by more than 0.5; otherwise only the held fix's time is refreshed.
			if (Math.abs(accelNorm) > 0.5D) {
				Location oldLocation = location;
				boolean shouldUpdate = false;
				if (oldLocation != null) {
					String providerNew = loc.getProvider();
					String providerOld = oldLocation.getProvider();
					boolean providersEqual = providerNew == null ? providerOld == null : providerNew.equals(providerOld);
					// From a different provider, a more accurate fix is taken at once. Otherwise
					// timeDiff counts 10 ms units since the last accepted fix: beyond 60000 (600
					// s) the fix is taken, and after at least one unit it is taken unless worse by
					// more than 200 m. For example, 30 m against a held 10 m after 5 s gives a
					// diff of 20 and timeDiff 500, so it is taken.
					if (!providersEqual) {
						int accuracyDiff = (int) (loc.getAccuracy() - oldLocation.getAccuracy());
						boolean significantlyWorse = accuracyDiff > 200;
						if (accuracyDiff < 0) {
							shouldUpdate = true;
						} else {
							long timeDiff = (System.nanoTime() - fixTime) / 10000000L;
							if (timeDiff > 60000L) {
								shouldUpdate = true;
							} else if (timeDiff < -120000L) {
								shouldUpdate = false;
							} else if (timeDiff > 0L && !significantlyWorse) {
								shouldUpdate = true;
							}
						}
					} else {
						// A fix from the same provider always goes on to the distance test.
						shouldUpdate = true;
					}
				}
				if (shouldUpdate) {
					fixTime = System.nanoTime();
					// A held accuracy of 0 means it was cleared, so the fix is accepted outright.
					if (accuracy == 0.0F) {
						accuracy = loc.getAccuracy();
						location = loc;
					} else {
						Location current = location;
						// true when the new fix lies within the accuracy radius of the current one
						boolean coordinatesentered = false;
						if (current != null) {
							// Each radius is the fix's accuracy when below 5 m, else 3 m. For
							// example, 4 m and 20 m give a combined 7 m, about 6.3e-5 degrees of
							// latitude.
							double accuracyNew = loc.getAccuracy() < 5.0F ? loc.getAccuracy() : 3.0F;
							double accuracyOld = current.getAccuracy() < 5.0F ? current.getAccuracy() : 3.0F;
							double latDiff = loc.getLatitude() - current.getLatitude();
							double lonDiff = loc.getLongitude() - current.getLongitude();
							// Converts metres to degrees of longitude using 111111 m per degree
							// scaled by cos(latitude); 8.9983e-6 below is degrees of latitude per
							// metre.
							double lonThreshold = accuracyNew * (1.0D / (111111.0D * Math.cos(Math.toRadians(loc.getLatitude()))))
									+ accuracyOld * (1.0D / (111111.0D * Math.cos(Math.toRadians(current.getLatitude()))));
							double latThreshold = (8.9983e-6D * accuracyNew) + (8.9983e-6D * accuracyOld);
							if (Math.abs(latDiff) <= latThreshold && Math.abs(lonDiff) <= lonThreshold) {
								coordinatesentered = true;
							}
						}
						// A fix inside the radius is dropped as the same spot. Outside it, the fix
						// replaces the held one only if its accuracy is under 7 times the held
						// accuracy, so a held 10 m accepts 65 m but not 75 m.
						if (!coordinatesentered && 7.0F * accuracy > loc.getAccuracy()) {
							accuracy = loc.getAccuracy();
							location = loc;
						}
					}
				}
			} else {
				// Keeps the held coordinates but stamps them with the new fix's time.
				location.setTime(loc.getTime());
			}
		}

		// Stored as "lat/lon" under "last_location"; commit writes synchronously on this thread.
		String savedLocation = location.getLatitude() + "/" + location.getLongitude();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		sharedPreferences.edit().putString("last_location", savedLocation).commit();
		if (activity != null) {
			if (location != null) {
				CameraActivity cameraActivity = activity;
				int ngs = networkState;
				int s = satellites;
				CameraActivity.onLocationFixed(cameraActivity, ngs, s);
			}
			activity.onLocationUpdate(location, gpsState, networkState, satellites, hasSensors);
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
		// Disabling GPS also zeroes the satellite count; when both providers end at or below 0,
		// the menu dialog is shown.
		if (provider.equals("gps")) {
			gpsState = -1;
			satellites = 0;
		}
		if (provider.equals("network")) {
			networkState = -1;
		}
		if (networkState <= 0 && gpsState <= 0 && activity != null) {
			activity.showMenuDialog();
		}
	}

	@Override
	public final void onProviderEnabled(String provider) {
		if (provider.equals("gps")) {
			gpsState = 1;
			satellites = 0;
		}
		if (provider.equals("network")) {
			networkState = 1;
		}
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		float[] values = event.values;
		// Accelerometer values go into magnetic and magnetometer values into gravity; orientation
		// is recomputed only once the other array exists and no capture is in progress.
		switch (sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			if (magnetic == null) {
				magnetic = new float[values.length];
			}
			System.arraycopy(values, 0, magnetic, 0, values.length);
			if (active && gravity != null) {
				updateOrientation();
			}
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			if (gravity == null) {
				gravity = new float[values.length];
			}
			System.arraycopy(values, 0, gravity, 0, values.length);
			if (active && magnetic != null) {
				updateOrientation();
			}
			break;
		}
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		// Stores the provider's raw status, replacing the -1 or 1 set elsewhere.
		if (provider.equals("gps")) {
			gpsState = status;
		} else if (provider.equals("network")) {
			networkState = status;
		}
	}
}
