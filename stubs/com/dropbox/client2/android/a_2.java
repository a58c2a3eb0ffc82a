package com.dropbox.client2.android;

import java.util.UUID;

import android.content.Context;

import com.dropbox.client2.c.k;
import com.dropbox.client2.c.l;
import com.dropbox.client2.session.Session;

/**
 * Stand-in for the Dropbox SDK v1 Android session. Sign-in is a plain stand-in: a(Context) marks
 * the sign-in as done at once, b() completes it with a new token, as the app's onResume expects.
 */
public class a_2 {
	private static boolean signedIn;

	final l appKeys;
	final Session.AccessType accessType;
	private k token;

	public a_2(l appKeys, Session.AccessType accessType) {
		this(appKeys, accessType, null);
	}

	public a_2(l appKeys, Session.AccessType accessType, k token) {
		this.appKeys = appKeys;
		this.accessType = accessType;
		this.token = token;
	}

	/** Starts the sign-in from context. */
	public void a(Context context) {
		// Starts no sign-in screen, unlike the SDK, which opens the Dropbox app or a browser.
		signedIn = true;
	}

	/** True when a sign-in was started and not yet completed. */
	public static boolean a() {
		return signedIn;
	}

	/** Completes the sign-in; throws when none was started. */
	public void b() {
		if (!signedIn)
			throw new IllegalStateException("Sign-in not started");
		signedIn = false;
		token = new k(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	/** Unlinks: forgets the token. */
	public void c() {
		token = null;
	}

	/** True when linked. */
	public boolean d() {
		return token != null;
	}

	/** The access token pair. */
	public k e() {
		return token;
	}
}
