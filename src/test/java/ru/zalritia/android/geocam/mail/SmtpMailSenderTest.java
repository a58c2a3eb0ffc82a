/*
 * Drives SmtpMailSender directly against a GreenMail server bound to port 25 on a random loopback
 * address, with the login and password taken from the default preferences. One test mails a file
 * and a text to two recipients and reads back the message parts. The other test clears the
 * password and expects send to refuse and deliver nothing.
 */
package ru.zalritia.android.geocam.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zalritia.android.geocam.App;

/** The SMTP server is GreenMail on this machine, on the port the sender uses without SSL (25). */
@RunWith(RobolectricTestRunner.class)
public class SmtpMailSenderTest {

	/** A loopback address of this run's own, so that runs going on at once each have their port 25. */
	public static final String HOST = "127." + (1 + (int) (Math.random() * 250)) + "." + (int) (Math.random() * 250) + "."
			+ (1 + (int) (Math.random() * 250));

	/**
	 * Recreated before each test, so each test starts with an empty mailbox.
	 */
	private GreenMail server;

	@Before
	public void startServer() {
		// HOST always falls in the 127 block, which is loopback, so the server is reachable only
		// from this machine.
		server = new GreenMail(new ServerSetup(25, HOST, ServerSetup.PROTOCOL_SMTP));
		server.start();
		server.setUser("me@example.com", "me@example.com", "secret");
		PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
				.putString("smtp_server", HOST).putString("email_user", "me@example.com")
				.putString("email_pass", "secret").commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void sendsTheFileAndTheTextToEveryRecipient() throws Exception {
		File report = new File(App.getContext().getFilesDir(), "Paris.pdf");
		FileOutputStream out = new FileOutputStream(report);
		out.write("%PDF-1.4 report".getBytes("US-ASCII"));
		out.close();

		SmtpMailSender sender = new SmtpMailSender();
		// Two recipients give two received messages, one per address, as the length check below
		// shows.
		sender.setRecipients("a@example.com,b@example.com".split(","));
		sender.setFrom("me@example.com");
		sender.setSubject("Report Paris.pdf");
		sender.setBody("See the file");
		sender.attachFile(report.getPath());
		assertTrue(sender.send());

		MimeMessage[] received = server.getReceivedMessages();
		assertEquals(2, received.length);
		MimeMessage mail = received[0];
		assertEquals("Report Paris.pdf", mail.getSubject());
		Multipart parts = (Multipart) mail.getContent();
		// The attachment comes first and the text body second, which makes two parts.
		assertEquals(2, parts.getCount());
		assertEquals("Paris.pdf", parts.getBodyPart(0).getFileName());
		assertEquals("%PDF-1.4 report", new String(parts.getBodyPart(0).getInputStream().readAllBytes(), "US-ASCII"));
		assertEquals("See the file", parts.getBodyPart(1).getContent());
	}

	@Test
	public void sendsNothingWithoutAPassword() throws Exception {
		// Only the password is blanked; server, user and recipient stay valid, so the false result
		// comes from the empty password.
		PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putString("email_pass", "").commit();
		SmtpMailSender sender = new SmtpMailSender();
		sender.setRecipients(new String[] { "a@example.com" });
		sender.setSubject("Report");
		sender.setBody(" ");
		assertFalse(sender.send());
		assertEquals(0, server.getReceivedMessages().length);
	}
}
