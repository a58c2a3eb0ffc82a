/*
 * Robolectric tests of linking a Dropbox account from the settings screen and of automatic uploads
 * of camera shots and reports. Before each test, the system property dropbox.root is set to a new
 * temporary folder, and uploaded files are then looked for under that folder as
 * GeoCam/<project>/... The stored keys and the upload switches are read from and written to the
 * default shared preferences. Linking and uploading finish off the UI thread, so results are
 * polled with ProjectGalleryTest.waitFor. An upload's outcome is read from the text of the latest
 * notification.
 */
package ru.zalritia.android.geocam.dropbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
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
import org.robolectric.shadows.ShadowStatFs;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.AppSettings;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.PlatformDialogs;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.R;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.cam.CameraActivityTest;
import ru.zalritia.android.geocam.report.ReportCreatedDialog;
import ru.zalritia.android.geocam.report.ViewerReportTest;
import ru.zalritia.android.geocam.view.GeoPhotoViewer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DropboxActivityTest {
	private File account;
	private SharedPreferences prefs;

	@Before
	public void useAccountFolder() throws Exception {
		// A new folder for each test, so files left by an earlier upload cannot pass the
		// single-file checks below.
		account = Files.createTempDirectory("dropbox").toFile();
		System.setProperty("dropbox.root", account.getPath());
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent of the settings entry that opens the Dropbox screen. */
	private static Intent fromSettings() {
		// Builds the real settings screen and takes the Intent of its "dropbox" preference, so the
		// Dropbox screen opens exactly as it does from settings.
		PreferenceActivity settings = Robolectric.buildActivity(AppSettings.class).setup().get();
		return settings.findPreference("dropbox").getIntent();
	}

	@Test
	public void linkFromSettingsStoresKeysAndMakesFolder() throws Exception {
		// When setup() returns, both keys are already stored and the screen has finished itself.
		Activity screen = Robolectric.buildActivity(DropboxActivity.class, fromSettings()).setup().get();

		assertNotNull(prefs.getString("ACCESS_KEY", null));
		assertNotNull(prefs.getString("ACCESS_SECRET", null));
		assertTrue(screen.isFinishing());
		// account name and folder come from the network, off the UI thread
		ru.zalritia.android.geocam.ProjectGalleryTest.waitFor(() -> new File(account, "GeoCam").isDirectory());
		ru.zalritia.android.geocam.ProjectGalleryTest.waitFor(() -> prefs.getString("dropbox_name", null) != null);
		// The expected account name is the user.name system property of the JVM running the test.
		assertEquals(System.getProperty("user.name"), prefs.getString("dropbox_name", null));
	}

	@Test
	public void openingTheScreenAgainUnlinksTheStoredKeys() {
		// Keys stored before the screen opens are removed by create() alone. New keys, different
		// from the old ones, appear once start and resume have run.
		prefs.edit().putString("ACCESS_KEY", "old-key").putString("ACCESS_SECRET", "old-secret").commit();
		ActivityController<DropboxActivity> screen = Robolectric.buildActivity(DropboxActivity.class, fromSettings()).create();

		assertNull(prefs.getString("ACCESS_KEY", null));
		assertNull(prefs.getString("ACCESS_SECRET", null));
		screen.start().resume();
		assertNotEquals("old-key", prefs.getString("ACCESS_KEY", null));
	}

	/** Waits for the upload's result notification (progress ones have no text) and returns its text. */
	private static String waitForResult() throws Exception {
		// Progress notifications have no notificationText view, so lastNotificationText returns
		// null for them and the wait goes on until a result notification is the latest one.
		ru.zalritia.android.geocam.ProjectGalleryTest.waitFor(() -> lastNotificationText() != null);
		return lastNotificationText();
	}

	@Test
	@Config(shadows = CameraActivityTest.JpegCamera.class)
	public void shotFromTheCameraIsUploadedToTheProjectFolder() throws Exception {
		// The account is linked first, and only then is the automatic upload of geophotos switched
		// on.
		Robolectric.buildActivity(DropboxActivity.class, fromSettings()).setup();
		prefs.edit().putBoolean("auto_upload_dropbox_geophoto", true).commit();
		// The camera needs free-space stats for external storage before it can take the shot.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		CameraActivity camera = CameraActivityTest.start(new Intent(Intent.ACTION_MAIN));
		camera.findViewById(R.id.shutterButton).performClick();

		String text = waitForResult();
		// Exactly one file must arrive in the default project's geophotos folder of the account.
		// Its bytes must equal the local shot, and the notification text must be the file name, a
		// space, and the upload_done string.
		File[] uploaded = new File(account, "GeoCam/default/geophotos").listFiles();
		assertEquals(1, uploaded.length);
		File shot = new File(ProjectFiles.getGeophotosDirByName("default"), uploaded[0].getName());
		assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(uploaded[0].toPath()));
		assertEquals(shot.getName() + " " + camera.getString(R.string.upload_done), text);
	}

	/** Without a linked account the shot opens the sign-in screen, which uploads once signed in. */
	@Test
	@Config(shadows = CameraActivityTest.JpegCamera.class)
	public void shotWhileUnlinkedIsUploadedAfterSignIn() throws Exception {
		// Removing both keys leaves no linked account, while automatic upload stays on.
		prefs.edit().remove("ACCESS_KEY").remove("ACCESS_SECRET").putBoolean("auto_upload_dropbox_geophoto", true).commit();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		CameraActivity camera = CameraActivityTest.start(new Intent(Intent.ACTION_MAIN));
		camera.findViewById(R.id.shutterButton).performClick();
		// peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
		// below still receives it.
		ru.zalritia.android.geocam.ProjectGalleryTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DropboxActivity.class.getName(), signIn.getComponent().getClassName());

		// Building DropboxActivity from the queued sign-in intent links the account, and the
		// pending upload follows.
		Robolectric.buildActivity(DropboxActivity.class, signIn).setup();
		String text = waitForResult();
		File[] uploaded = new File(account, "GeoCam/default/geophotos").listFiles();
		assertEquals(uploaded[0].getName() + " " + camera.getString(R.string.upload_done), text);
	}

	@Test
	@Config(shadows = PlatformDialogs.class)
	public void reportFromTheViewerIsUploadedToTheProjectFolder() throws Exception {
		PreferenceActivity settings = Robolectric.buildActivity(AppSettings.class).setup().get();
		Robolectric.buildActivity(DropboxActivity.class, settings.findPreference("dropbox").getIntent()).setup();
		// "Upload new reports to Dropbox" ticked by its row in the settings list, once the looper has bound it
		idle();
		ListView rows = settings.getListView();
		int row = 0;
		// Steps over rows that are not Preference items, such as headers, until it reaches the
		// preference whose key is auto_upload_dropbox_report.
		while (!(rows.getItemAtPosition(row) instanceof Preference)
				|| !"auto_upload_dropbox_report".equals(((Preference) rows.getItemAtPosition(row)).getKey()))
			row++;
		// Clicking the row toggles the preference from off to on, as the next assertion checks.
		rows.performItemClick(null, row, row);
		assertTrue(prefs.getBoolean("auto_upload_dropbox_report", false));
		// ViewerReportTest is used here as a helper: setUp, then jpegReport, which makes a report
		// named Uploaded in project "p", then tearDown. After that, ReportCreatedDialog is opened
		// with the intent the viewer started.
		ViewerReportTest reports = new ViewerReportTest();
		reports.setUp();
		// a name no other test gives: the storage folder stays from one test class to the next
		GeoPhotoViewer viewer = reports.jpegReport("Uploaded");
		reports.tearDown();
		Robolectric.buildActivity(ReportCreatedDialog.class, shadowOf(viewer).getNextStartedActivity()).setup();

		String text = waitForResult();
		File report = new File(ProjectFiles.getReportsDirByName("p"), "Uploaded.jpg");
		assertArrayEquals(Files.readAllBytes(report.toPath()),
				Files.readAllBytes(new File(account, "GeoCam/p/reports/Uploaded.jpg").toPath()));
		assertEquals("Uploaded.jpg " + viewer.getString(R.string.upload_done), text);
	}

	/**
	 * Takes the last of all posted notifications and inflates its contentView into a FrameLayout
	 * parent created only for this lookup. Returns null when nothing has been posted or when the
	 * inflated view has no notificationText.
	 */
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
