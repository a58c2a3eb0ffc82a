/*
 * Sends a PDF through ReportFileSaver.sendFile to a GreenMail SMTP server and checks both the
 * delivered message and the notification posted for it. Each test starts a server on port 25 at
 * SmtpMailSenderTest.HOST with a user whose login and password go into the default preferences,
 * and the server is stopped after the test. The notification is read back from Robolectric's
 * shadow NotificationManager, and its RemoteViews are inflated to read the title and text it
 * shows.
 */
package ru.zalritia.android.geocam.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ViewIds;

/**
 * A report and a photo mailed as ReportCreatedDialog's SendFileThread and the camera's upload do,
 * to GreenMail on this machine through the smtp_server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFileSaverTest {

	/**
	 * Started before each test and stopped after it; the failure test replaces it with a new one.
	 */
	private GreenMail server;

	@Before
	public void startServer() {
		server = new GreenMail(new ServerSetup(25, SmtpMailSenderTest.HOST, ServerSetup.PROTOCOL_SMTP));
		server.start();
		server.setUser("me@example.com", "me@example.com", "secret");
		// These keys give the sender its host, login and recipient, and commit writes them at once
		// so they are in place when the test runs.
		PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
				.putString("smtp_server", SmtpMailSenderTest.HOST).putString("email_user", "me@example.com")
				.putString("email_pass", "secret").putString("email_to", "boss@example.com").commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Notification lastNotification() {
		NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 0 is the one both tests expect sendFile to post.
		return shadowOf(manager).getNotification(0);
	}

	/** The title and the text the last notification shows, its layout laid out as the status bar does. */
	private String[] shownTexts() {
		// apply inflates the RemoteViews into a throwaway parent, which gives real TextViews to
		// read.
		View shown = lastNotification().contentView.apply(App.getContext(), new FrameLayout(App.getContext()));
		return new String[] {((TextView) shown.findViewById(ViewIds.notificationTitle)).getText().toString(),
				((TextView) shown.findViewById(ViewIds.notificationText)).getText().toString()};
	}

	@Test
	public void mailsTheReportWithTheFileAttached() throws Exception {
		File report = new File(App.getContext().getFilesDir(), "Gate.pdf");
		Files.write(report.toPath(), "%PDF-1.4 report".getBytes("US-ASCII"));
		ReportFileSaver.sendFile(report.getPath(), "p");

		MimeMessage[] received = server.getReceivedMessages();
		assertEquals(1, received.length);
		// The subject is the second argument, a space and the file name: "p" and Gate.pdf give "p
		// Gate.pdf".
		assertEquals("p Gate.pdf", received[0].getSubject());
		Multipart parts = (Multipart) received[0].getContent();
		assertEquals("Gate.pdf", parts.getBodyPart(0).getFileName());
		assertEquals(android.R.drawable.stat_sys_upload_done, lastNotification().icon);
		assertEquals("E-mail Gate.pdf", lastNotification().tickerText.toString());
		assertArrayEquals(new String[] {"E-mail Gate.pdf", "The e-mail was sent"}, shownTexts());
	}

	@Test
	public void aWrongServerGivesTheErrorNotification() throws Exception {
		// With the server stopped, nothing listens on port 25, so the send fails and the warning
		// icon and the connection error text are shown.
		server.stop();
		File report = new File(App.getContext().getFilesDir(), "Gate.pdf");
		Files.write(report.toPath(), "%PDF-1.4 report".getBytes("US-ASCII"));
		ReportFileSaver.sendFile(report.getPath(), "p");
		assertEquals(android.R.drawable.stat_sys_warning, lastNotification().icon);
		assertArrayEquals(new String[] {"E-mail Gate.pdf", "Cannot connect to the mail server"}, shownTexts());
		// A fresh server is started so that stopServer has a running one to stop.
		server = new GreenMail(new ServerSetup(25, SmtpMailSenderTest.HOST, ServerSetup.PROTOCOL_SMTP));
		server.start();
	}
}
