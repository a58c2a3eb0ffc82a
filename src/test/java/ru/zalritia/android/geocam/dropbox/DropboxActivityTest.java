package ru.zalritia.android.geocam.dropbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.AppSettings;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.PlatformDialogs;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.R;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.cam.CameraActivityTest;
import ru.zalritia.android.geocam.db.GeocamDbHelper;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.report.ReportCreatedDialog;
import ru.zalritia.android.geocam.view.GeoPhotoViewer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DropboxActivityTest {
	private File account;
	private SharedPreferences prefs;

	@Before
	public void useAccountFolder() throws Exception {
		account = Files.createTempDirectory("dropbox").toFile();
		System.setProperty("dropbox.root", account.getPath());
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent of the settings entry that opens the Dropbox screen. */
	private static Intent fromSettings() {
		PreferenceActivity settings = Robolectric.buildActivity(AppSettings.class).setup().get();
		return settings.findPreference("dropbox").getIntent();
	}

	@Test
	public void linkFromSettingsStoresKeysAndMakesFolder() {
		Activity screen = Robolectric.buildActivity(DropboxActivity.class, fromSettings()).setup().get();

		assertNotNull(prefs.getString("ACCESS_KEY", null));
		assertNotNull(prefs.getString("ACCESS_SECRET", null));
		assertEquals(System.getProperty("user.name"), prefs.getString("dropbox_name", null));
		assertTrue(new File(account, "GeoCam").isDirectory());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void openingTheScreenAgainUnlinksTheStoredKeys() {
		prefs.edit().putString("ACCESS_KEY", "old-key").putString("ACCESS_SECRET", "old-secret").commit();
		ActivityController<DropboxActivity> screen = Robolectric.buildActivity(DropboxActivity.class, fromSettings()).create();

		assertNull(prefs.getString("ACCESS_KEY", null));
		assertNull(prefs.getString("ACCESS_SECRET", null));
		screen.start().resume();
		assertNotEquals("old-key", prefs.getString("ACCESS_KEY", null));
	}

	/** Waits for the upload's result notification (progress ones have no text) and returns its text. */
	private static String waitForResult() throws InterruptedException {
		String text = null;
		for (int i = 0; i < 400 && text == null; i++) {
			idle();
			Thread.sleep(50);
			text = lastNotificationText();
		}
		return text;
	}

	@Test
	@Config(shadows = CameraActivityTest.JpegCamera.class)
	public void shotFromTheCameraIsUploadedToTheProjectFolder() throws Exception {
		Robolectric.buildActivity(DropboxActivity.class, fromSettings()).setup();
		prefs.edit().putBoolean("auto_upload_dropbox_geophoto", true).commit();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(Intent.ACTION_MAIN)).setup().visible().get();
		idle();
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.preview);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		idle();
		camera.findViewById(R.id.shutterButton).performClick();

		String text = waitForResult();
		File[] uploaded = new File(account, "GeoCam/default/geophotos").listFiles();
		assertEquals(1, uploaded.length);
		File shot = new File(ProjectFiles.getGeophotosDirByName("default"), uploaded[0].getName());
		assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(uploaded[0].toPath()));
		assertEquals(shot.getName() + " " + camera.getString(R.string.upload_done), text);
	}

	@Test
	@Config(shadows = PlatformDialogs.class)
	public void reportFromTheViewerIsUploadedToTheProjectFolder() throws Exception {
		Robolectric.buildActivity(DropboxActivity.class, fromSettings()).setup();
		prefs.edit().putBoolean("auto_upload_dropbox_report", true).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Robolectric reports a mobile network, for which the map waits 8 s per tile before its snapshot.
		shadowOf((ConnectivityManager) App.getContext().getSystemService("connectivity")).setActiveNetworkInfo(null);
		java.lang.reflect.Field instance = ProjectStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ProjectStore.getInstance().setSchema(new GeocamDbHelper(App.getContext()));
		ContentValues values = new ContentValues();
		values.put("name", "p");
		long projectId = ProjectStore.getInstance().insertProject(values);
		new File(ProjectFiles.getProjectsDir(), "p").mkdirs();
		GeoPhoto photo = new GeoPhoto();
		photo.path = new File(ProjectFiles.getGeophotosDirByName("p"), "GP0001.jpg").getPath();
		try (FileOutputStream out = new FileOutputStream(photo.path)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		photo.name = "GP0001.jpg";
		photo.lat = 55.75;
		photo.lon = 37.62;
		photo.dateTime = "2024:05:01 12:00:00";
		GeoPhotoManager.writePhoto(photo);

		Intent intent = new Intent(App.getContext(), GeoPhotoViewer.class).putExtra("activity_mode", 0)
				.putExtra("project_id", projectId).putExtra("project_name", "p").putExtra("name", "GP0001.jpg");
		GeoPhotoViewer viewer = Robolectric.buildActivity(GeoPhotoViewer.class, intent).setup().get();
		for (int i = 0; i < 100 && ReflectionHelpers.getField(viewer, "photo") == null; i++) {
			Thread.sleep(20);
			idle();
		}
		viewer.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 7));
		ShadowDialog.getLatestDialog().findViewById(ViewIds.button_jpeg).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(ViewIds.reportNameEdit)).setText("Gate");
		edit.findViewById(ViewIds.reportOkButton).performClick();
		for (int i = 0; i < 500 && shadowOf(viewer).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		Robolectric.buildActivity(ReportCreatedDialog.class, shadowOf(viewer).getNextStartedActivity()).setup();

		String text = waitForResult();
		File report = new File(ProjectFiles.getReportsDirByName("p"), "Gate.jpg");
		assertArrayEquals(Files.readAllBytes(report.toPath()),
				Files.readAllBytes(new File(account, "GeoCam/p/reports/Gate.jpg").toPath()));
		assertEquals("Gate.jpg " + viewer.getString(R.string.upload_done), text);
	}

	private static String lastNotificationText() {
		Context context = RuntimeEnvironment.getApplication();
		List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		if (all.isEmpty())
			return null;
		android.view.View shown = all.get(all.size() - 1).contentView.apply(context, new FrameLayout(context));
		TextView text = (TextView) shown.findViewById(IdRes.notificationText);
		return text == null ? null : text.getText().toString();
	}
}
