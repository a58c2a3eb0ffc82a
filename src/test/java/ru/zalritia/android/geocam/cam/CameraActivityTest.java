package ru.zalritia.android.geocam.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ProjectGalleryTest;
import ru.zalritia.android.geocam.mail.SmtpMailSenderTest;
import ru.zalritia.android.geocam.AppSettings;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.R;
import ru.zalritia.android.geocam.TabsPager;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;
import ru.zalritia.android.geocam.storage.GeoObjectFiles;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {

	/**
	 * The device camera: the shutter delivers a real (small) JPEG, as the device does after
	 * takePicture has returned, on the main looper.
	 */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (shutter != null) {
					shutter.onShutter();
				}
				Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				jpeg.onPictureTaken(out.toByteArray(), null);
			});
		}
	}

	/** Robolectric's StatFs reports no free space unless told; the device has 400 MB free. A new burst starts at 0/0. */
	@Before
	public void freeStorage() {
		CameraActivity.shotCount = CameraActivity.totalShotCount = 0;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** The device has GPS on, an accelerometer and a magnetometer; App registers to them when the screen resumes. */
	@Before
	public void sensorsAndGps() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
	}

	/**
	 * The device is held upright in landscape with the camera facing east: in device axes gravity
	 * lies along x, and the field points north (y) and down (-x). Enough readings fill the smoothing window.
	 */
	private static void faceEast() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		for (int i = 0; i < 16; i++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					new float[] { 9.81f, 0f, 0f }).build());
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					new float[] { -20f, 30f, 0f }).build());
		}
		idle();
	}

	/** A GPS fix at 55.75, 37.62 reaches the app through the location manager. */
	public static void fixAt(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(4f);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen and lets the preview surface appear, as the device does. */
	public static CameraActivity start(Intent intent) {
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().visible().get();
		idle();
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview);
		SurfaceHolder holder = preview.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		idle();
		return activity;
	}

	public static java.util.List<String> names(File dir, String ext) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		String[] all = dir.list();
		for (int i = 0; all != null && i < all.length; i++) {
			if (all[i].endsWith(ext)) {
				names.add(all[i]);
			}
		}
		return names;
	}

	/** Waits for one file with the extension beside those named before, and returns it. */
	private static File newFile(File dir, String ext, java.util.List<String> before) throws Exception {
		File[] files = waitForFiles(dir, ext, before.size());
		assertEquals(before.size() + 1, files.length);
		File added = null;
		for (File f : files) {
			if (!before.contains(f.getName())) {
				added = f;
			}
		}
		return added;
	}

	/** Waits until dir holds more than known files with the extension. */
	public static File[] waitForFiles(File dir, final String ext, int known) throws Exception {
		ProjectGalleryTest.waitFor(() -> names(dir, ext).size() > known);
		return dir.listFiles((d, name) -> name.endsWith(ext));
	}

	@Test
	public void startShowsCameraButtonsAndInfoOnce() {
		CameraActivity activity = start(new Intent(Intent.ACTION_MAIN));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shutterButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.galleryButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.objectModeButton).getVisibility());
		Dialog info = ShadowDialog.getLatestDialog();
		assertNotNull(info);
		assertNotNull(info.findViewById(R.id.infoMailButton));
		info.dismiss();
		ShadowDialog.reset();

		start(new Intent(Intent.ACTION_MAIN));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void shutterSavesGeophotoIntoActiveProject() throws Exception {
		CameraActivity activity = start(new Intent(Intent.ACTION_MAIN));
		fixAt(55.75, 37.62);
		faceEast();

		// App keeps one storage root for the JVM: earlier test classes may have left photos there
		File dir = ProjectFiles.getGeophotosDirByName("default");
		java.util.List<String> before = names(dir, ".jpg");
		activity.findViewById(R.id.shutterButton).performClick();
		File shot = newFile(dir, ".jpg", before);
		GeoPhoto photo = GeoPhotoManager.loadPhotoByPath(shot.getPath(), false);
		assertEquals(55.75, photo.lat, 1e-4);
		assertEquals(37.62, photo.lon, 1e-4);
		assertEquals(90f, photo.or[0], 1f);
		assertTrue(((TextView) activity.findViewById(R.id.counterText)).getText().toString().endsWith("1/1"));
		// unlicensed: the licence prompt shows
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof AlertDialog);
		assertEquals(activity.getString(R.string.license_title), shadowOf((AlertDialog) prompt).getTitle().toString());
	}

	@Test
	public void shotIsMailedWithThePhotoAttachedWhenAutoUploadIsOn() throws Exception {
		GreenMail server = new GreenMail(new ServerSetup(25, SmtpMailSenderTest.HOST, ServerSetup.PROTOCOL_SMTP));
		server.start();
		try {
			server.setUser("me@example.com", "me@example.com", "secret");
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putBoolean("auto_upload_email_geophoto", true).putString("smtp_server", SmtpMailSenderTest.HOST)
					.putString("email_user", "me@example.com").putString("email_pass", "secret")
					.putString("email_to", "boss@example.com").commit();
			CameraActivity activity = start(new Intent(Intent.ACTION_MAIN));
			activity.findViewById(R.id.shutterButton).performClick();
			// The save posts to the main looper, which the test thread runs.
			ProjectGalleryTest.waitFor(() -> server.getReceivedMessages().length > 0);
			MimeMessage mail = server.getReceivedMessages()[0];
			Multipart parts = (Multipart) mail.getContent();
			String name = parts.getBodyPart(0).getFileName();
			assertEquals(activity.getString(R.string.defaultSubject) + " " + name, mail.getSubject());
			assertTrue(new File(ProjectFiles.getGeophotosDirByName("default"), name).exists());
			assertTrue(parts.getBodyPart(0).getInputStream().readAllBytes().length > 0);
			assertTrue(parts.getBodyPart(1).getContent().toString().contains(activity.getString(R.string.satellitesLabel)));
			NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			ProjectGalleryTest.waitFor(() -> shadowOf(manager).getNotification(0) != null);
			Notification sent = shadowOf(manager).getNotification(0);
			assertEquals(android.R.drawable.stat_sys_upload_done, sent.icon);
			assertEquals("E-mail " + name, sent.tickerText.toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void objectModePlacesLineAheadAndSavesIt() throws Exception {
		CameraActivity activity = start(new Intent(Intent.ACTION_MAIN));
		ShadowDialog.reset();
		fixAt(55.75, 37.62);
		faceEast();
		File objDir = ProjectFiles.getGeoobjectsDirByName("default");
		java.util.List<String> before = names(objDir, ".gobj");
		activity.findViewById(R.id.objectModeButton).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// "farther": the line goes from 10 to 11 m ahead
		activity.findViewById(R.id.objectControlA).performClick();
		activity.findViewById(R.id.saveButton).performClick();
		File saved = newFile(objDir, ".gobj", before);
		GeoobjectData line = GeoObjectFiles.load(saved, false);
		// a line is a stick: one ground point and its height
		assertEquals(1, line.version);
		assertEquals(6, line.weights.length);
		assertEquals(1f, line.scale, 0f);
		Location base = new Location("line");
		base.setLatitude(line.weights[0]);
		base.setLongitude(line.weights[2]);
		Location camera = new Location("camera");
		camera.setLatitude(55.75);
		camera.setLongitude(37.62);
		assertEquals(11f, camera.distanceTo(base), 0.5f);
		assertEquals(90f, camera.bearingTo(base), 2f);
	}

	/**
	 * A new user places a pin, a line, a site and the 3D model 2x2.obj, each saved with the Save on
	 * screen, and is back in photo mode each time; the next photo carries the four objects.
	 */
	@Test
	public void objectModePlacesEachTypeAndThePhotoCarriesThem() throws Exception {
		// a new user: no objects in the default project yet (the camera refuses a tenth)
		for (File old : ProjectFiles.getGeoobjectsDirByName("default").listFiles()) {
			old.delete();
		}
		CameraActivity activity = start(new Intent(Intent.ACTION_MAIN));
		ShadowDialog.reset();
		fixAt(55.75, 37.62);
		faceEast();
		// rows of the type list: line, pin, site, then the models (2x2.obj first)
		int[] rows = { 1, 0, 2, 3 };
		for (int k = 0; k < rows.length; k++) {
			activity.findViewById(R.id.objectModeButton).performClick();
			idle();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// every row of the type list shows its label in full
			ListView list = dialog.getListView();
			assertEquals(list.getCount(), list.getChildCount());
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView label = (TextView) list.getChildAt(i).findViewById(R.id.dW);
				Rect r = new Rect();
				assertTrue(label.getText() + " hidden", label.getGlobalVisibleRect(r) && r.height() == label.getHeight() && r.width() > 0);
			}
			shadowOf(dialog).clickOnItem(rows[k]);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			if (k == 0) {
				// the help shows on the first placement
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
			}
			if (rows[k] == 2) {
				// site: a corner here, aim farther and left for two more
				activity.findViewById(R.id.siteControlA).performClick();
				activity.findViewById(R.id.siteControlB).performClick();
				activity.findViewById(R.id.objectControlA).performClick();
				activity.findViewById(R.id.siteControlA).performClick();
				activity.findViewById(R.id.objectControlC).performClick();
				activity.findViewById(R.id.siteControlA).performClick();
				idle();
			}
			assertControlsTappable(activity);
			activity.findViewById(R.id.saveButton).performClick();
			idle();
			// photo mode: the projects button and no object controls
			assertTrue(activity.findViewById(R.id.galleryButton).isShown());
			for (View v : controls(activity)) {
				assertTrue(v.getParent() == activity.findViewById(R.id.left_anchor));
			}
			assertEquals(activity.getString(R.string.cam_location, GeoUtils.formatCoordinates(55.75, 37.62), 4f, 0),
					((TextView) activity.findViewById(R.id.statusText)).getText().toString());
		}
		// each object is in the camera's list once
		String names = String.join(",", activity.photoNames);
		assertEquals(names, PreferenceManager.getDefaultSharedPreferences(activity).getString("last_geoobjects", ""));
		assertEquals(4, new java.util.HashSet<String>(activity.photoNames).size());

		File dir = ProjectFiles.getGeophotosDirByName("default");
		java.util.List<String> before = names(dir, ".jpg");
		activity.findViewById(R.id.shutterButton).performClick();
		File shot = newFile(dir, ".jpg", before);
		GeoPhoto photo = GeoPhotoManager.loadPhotoByPath(shot.getPath(), true);
		assertEquals(4, photo.countGeoobjects);
		assertEquals("[2, 1, 3, 4]", Arrays.toString(photo.typeGeoobject));
		// the photo's copy of the model is the model file
		assertEquals(new String(Files.readAllBytes(new File(App.getModelsDir(), "2x2.obj").toPath())),
				new String(Files.readAllBytes(new File(photo.url3D[3]).toPath())));
	}

	/** The buttons and the ruler on screen. */
	private static java.util.List<View> controls(Activity activity) {
		java.util.List<View> found = new java.util.ArrayList<View>();
		java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<View>();
		todo.add(activity.findViewById(android.R.id.content));
		while (!todo.isEmpty()) {
			View v = todo.poll();
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					todo.add(((ViewGroup) v).getChildAt(i));
				}
			} else if (v.isShown() && (v instanceof Button || v instanceof ShutterButton
					|| v instanceof ImageButton || v instanceof DistanceRuler)) {
				found.add(v);
			}
		}
		return found;
	}

	/**
	 * Every button on screen has a size, lies inside the screen, overlaps no other and leaves free
	 * the camera view's centre, where the overlay writes the placed object's name and below it its distance.
	 */
	private static void assertControlsTappable(Activity activity) {
		Rect screen = new Rect();
		activity.findViewById(android.R.id.content).getGlobalVisibleRect(screen);
		View view = activity.findViewById(R.id.frameView);
		int[] centre = new int[2];
		view.getLocationInWindow(centre);
		Rect label = new Rect(centre[0] + view.getWidth() / 2, centre[1] + view.getHeight() / 2 - 12,
				centre[0] + view.getWidth() / 2 + 1, centre[1] + view.getHeight() / 2 + 15);
		java.util.List<Rect> placed = new java.util.ArrayList<Rect>();
		for (View v : controls(activity)) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			Rect r = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
			String name = activity.getResources().getResourceEntryName(v.getId());
			assertTrue(name + " " + r, !r.isEmpty() && screen.contains(r));
			assertTrue(name + " " + r + " covers the view centre " + label, !Rect.intersects(r, label));
			for (Rect other : placed) {
				assertTrue(name + " " + r + " overlaps " + other, !Rect.intersects(r, other));
			}
			placed.add(r);
		}
	}

	@Test
	public void galleryAndSettingsOpenTheirScreens() {
		CameraActivity activity = start(new Intent(Intent.ACTION_MAIN));
		activity.findViewById(R.id.galleryButton).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabsPager.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("activity", 0));
		shadowOf(activity).clickMenuItem(1);
		assertEquals(AppSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void imageCaptureReturnsThePicture() {
		CameraActivity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		activity.findViewById(R.id.shutterButton).performClick();
		long end = System.currentTimeMillis() + 20000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertNotNull(shadowOf(activity).getResultIntent().getParcelableExtra("data"));
	}
}
