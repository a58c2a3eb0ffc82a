package ru.zalritia.android.geocam.dropbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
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

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.AppSettings;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.R;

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

	@Test
	public void autoUploadPutsTheShotIntoTheProjectFolder() throws Exception {
		File shot = new File(Files.createTempDirectory("shots").toFile(), "GP0001.jpg");
		Files.write(shot.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		// as the camera's save task does with auto-upload on
		new DropboxActivity().syncFile(shot.getPath(), "default", 1);

		// not linked yet: the upload opens the Dropbox screen, which signs in and uploads
		Intent link = null;
		for (int i = 0; i < 400 && link == null; i++) {
			idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && DropboxActivity.class.getName().equals(next.getComponent().getClassName()))
				link = next;
			Thread.sleep(50);
		}
		assertNotNull(link);
		Robolectric.buildActivity(DropboxActivity.class, link).setup();

		File folder = new File(account, "GeoCam/default/geophotos");
		String name = shot.getName();
		String done = name + " " + RuntimeEnvironment.getApplication().getString(R.string.upload_done);
		for (int i = 0; i < 400 && !done.equals(lastNotificationText()); i++) {
			idle();
			Thread.sleep(50);
		}
		assertArrayEquals(Files.readAllBytes(shot.toPath()),
				Files.readAllBytes(new File(folder, name).toPath()));
		assertEquals(done, lastNotificationText());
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
