/*
 * Robolectric tests of uploading shared photos. A SEND_MULTIPLE intent starts WebAuthenticator,
 * and the test plays the WebView by fetching the sign-in page through a local UploadHostServer and
 * reporting the page finished. The activity then starts HttpService, whose onHandleIntent the test
 * runs directly. The second test swaps in a fresh server over the same folder before the upload
 * runs.
 */
package ru.zalritia.android.geocam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import webhost.UploadHostServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class WebAuthenticatorTest {
	private File folder;
	private UploadHostServer host;

	@Before
	public void startHost() throws Exception {
		folder = Files.createTempDirectory("host").toFile();
		useHost(new UploadHostServer(folder, 0));
	}

	/**
	 * Every new server must go through here so the proxy properties follow its port; stopHost
	 * stops only the last one set.
	 */
	private void useHost(UploadHostServer server) {
		host = server;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(host.port()));
	}

	@After
	public void stopHost() {
		host.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Shares two photos to the app's upload target, signs in and returns the intent handed to HttpService. */
	private Intent shareAndSignIn(File a, File b) throws Exception {
		ArrayList<Uri> uris = new ArrayList<>();
		uris.add(Uri.fromFile(a));
		uris.add(Uri.fromFile(b));
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpg")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).putExtra("project_name", "Field 1");
		WebAuthenticator activity = Robolectric.buildActivity(WebAuthenticator.class, share).setup().get();
		// The activity's WebView is taken as the first child of the content frame.
		WebView view = (WebView) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(view).getLastLoadedUrl();
		// the device's WebView: load the sign-in page, keep its cookies, report the page finished
		// (as a browser does, an empty path is asked for as "/")
		HttpURLConnection page = (HttpURLConnection) new URL(new URL(url).getPath().isEmpty() ? url + "/" : url).openConnection();
		assertEquals(200, page.getResponseCode());
		// Set-Cookie headers are copied into CookieManager under the page URL, as the device's
		// WebView would store them.
		for (java.util.Map.Entry<String, List<String>> header : page.getHeaderFields().entrySet())
			if ("Set-Cookie".equalsIgnoreCase(header.getKey()))
				for (String cookie : header.getValue())
					CookieManager.getInstance().setCookie(url, cookie);
		// Only this callback moves the flow on; the asserts after it expect the activity to be
		// finishing and the upload service to be started.
		shadowOf(view).getWebViewClient().onPageFinished(view, url);

		assertTrue(activity.isFinishing());
		Intent upload = shadowOf(activity).getNextStartedService();
		assertEquals(HttpService.class.getName(), upload.getComponent().getClassName());
		return upload;
	}

	private static File photo(String name) throws Exception {
		File file = new File(Files.createTempDirectory("photos").toFile(), name);
		// Each file holds its own name, so the byte comparisons can tell the two photos apart.
		Files.write(file.toPath(), ("jpeg " + name).getBytes("UTF-8"));
		return file;
	}

	private String lastNotificationText() {
		Context context = RuntimeEnvironment.getApplication();
		List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// The newest notification's RemoteViews are inflated into a throwaway parent; an empty
		// list makes the index -1 and throws.
		android.view.View shown = all.get(all.size() - 1).contentView.apply(context, new FrameLayout(context));
		return ((TextView) shown.findViewById(IdRes.notificationText)).getText().toString();
	}

	private void runService(Intent upload) {
		// Calling onHandleIntent directly runs the upload on the test thread, so its results are
		// in place when the call returns.
		Robolectric.buildService(HttpService.class, upload).create().get().onHandleIntent(upload);
	}

	@Test
	public void sharedPhotosReachTheHostAfterSignIn() throws Exception {
		File a = photo("G1.jpg"), b = photo("G2.jpg");
		runService(shareAndSignIn(a, b));

		// The project_name extra names the folder, under the host's root, that the files land in.
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(folder, "Field 1/G1.jpg").toPath()));
		assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(folder, "Field 1/G2.jpg").toPath()));
		assertEquals("2 files uploaded", lastNotificationText());
	}

	@Test
	public void rejectedUploadShowsTheError() throws Exception {
		Intent upload = shareAndSignIn(photo("G1.jpg"), photo("G2.jpg"));
		// the host restarts and no longer knows the session
		host.stop();
		// Same folder, new server: the cookies gathered at sign-in belong to the stopped server.
		useHost(new UploadHostServer(folder, 0));
		runService(upload);

		assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.uploadServerRejected), lastNotificationText());
		assertFalse(new File(folder, "Field 1/G1.jpg").exists());
	}
}
