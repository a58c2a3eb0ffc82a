package com.dropbox.client2;

import java.io.File;
import java.io.InputStream;


/**
 * Stand-in for the Dropbox SDK v1 API object, under the names the app calls. The Dropbox service
 * can't be reached here: the account is a folder on this machine, named by the system property
 * "dropbox.root" (default: a "dropbox" folder in java.io.tmpdir); paths are taken inside it. Like
 * any network call on Android, a call from the UI thread throws NetworkOnMainThreadException.
 */
public class a_2 {
	private final com.dropbox.client2.android.a_2 session;

	public a_2(com.dropbox.client2.android.a_2 session) {
		this.session = session;
	}

	/** The session this API works through. */
	public com.dropbox.client2.android.a_2 a() {
		return session;
	}

	static File root() {
		return new File(System.getProperty("dropbox.root", new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
	}

	private File file(String path) throws com.dropbox.client2.a.a_2 {
		if (android.os.Looper.getMainLooper().isCurrentThread())
			throw new android.os.NetworkOnMainThreadException();
		if (!session.d())
			throw new com.dropbox.client2.a.i();
		return new File(root(), path);
	}

	/** Account information of the linked account. */
	public b_2 b() throws com.dropbox.client2.a.a_2 {
		file("/");
		return new b_2(System.getProperty("user.name"));
	}

	/** Metadata of the entry at path; fails when there is none. */
	public f a(String path) throws com.dropbox.client2.a.a_2 {
		File f = file(path);
		if (!f.exists())
			throw new com.dropbox.client2.a.g(404, "Not Found", "Path not found");
		return new f(f.isDirectory());
	}

	/** Creates the folder at path. */
	public f b(String path) throws com.dropbox.client2.a.a_2 {
		File f = file(path);
		if (!f.mkdirs() && !f.isDirectory())
			throw new com.dropbox.client2.a.c_2("Cannot create " + path);
		return new f(true);
	}

	/** A request that puts length bytes of in at path, reporting progress to listener. */
	public g a(String path, InputStream in, long length, h listener) throws com.dropbox.client2.a.a_2 {
		return new g(file(path), in, length, listener);
	}
}
