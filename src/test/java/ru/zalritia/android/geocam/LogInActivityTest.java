/*
 * Robolectric test of a refused log-in. The serial-number dialog is submitted with an empty
 * licence to a local UploadHostServer, which the JVM reaches through its HTTP proxy settings. The
 * test then checks the error toast, the unset "login" preference and the unchanged button label.
 */
package ru.zalritia.android.geocam;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webhost.UploadHostServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = PlatformDialogs.class)
public class LogInActivityTest {
	private UploadHostServer host;

	@Before
	public void startHost() throws Exception {
		host = new UploadHostServer(Files.createTempDirectory("host").toFile(), 0);
		// With http.proxyHost and http.proxyPort set, plain-HTTP URLConnection requests go to the
		// local server whatever host their URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(host.port()));
	}

	@After
	public void stopHost() {
		host.stop();
		// Cleared after each test so that later tests in the same JVM do not send requests to a
		// stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void refusedLicenceIsShownAndNotStored() {
		LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
		Button login = (Button) activity.findViewById(IdRes.login_button);
		login.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Serial number", ((EditText) dialog.findViewById(IdRes.name)).getHint().toString());
		((EditText) dialog.findViewById(IdRes.name)).setText("SN-1234");
		// the licence field stays empty: the code sends it as it is
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks posted to the main thread, so the toast and label updates from the
		// request land before the asserts.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(activity.getString(StringIds.authError), ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("login", false));
		assertEquals(activity.getString(StringIds.log_in), login.getText().toString());
	}
}
