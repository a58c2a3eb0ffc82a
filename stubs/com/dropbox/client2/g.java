/*
 * Copies the upload into a local file, where the SDK's request sends it to the Dropbox service.
 */
package com.dropbox.client2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;


/** Stand-in for the Dropbox SDK v1 upload request: a() copies the stream into the account folder. */
public class g {
	private final File target;
	private final InputStream in;
	private final long length;
	private final h listener;

	g(File target, InputStream in, long length, h listener) {
		this.target = target;
		this.in = in;
		this.length = length;
		this.listener = listener;
	}

	public void a() throws com.dropbox.client2.a.a_2 {
		File parent = target.getParentFile();
		if (!parent.isDirectory())
			throw new com.dropbox.client2.a.g(404, "Not Found", "Parent folder missing");
		long sent = 0;
		try (InputStream src = in; OutputStream out = new FileOutputStream(target)) {
			byte[] buf = new byte[8192];
			int n;
			while (sent < length && (n = src.read(buf, 0, (int) Math.min(buf.length, length - sent))) > 0) {
				out.write(buf, 0, n);
				sent += n;
				if (listener != null)
					listener.a(sent);
			}
		} catch (IOException e) {
			throw new com.dropbox.client2.a.c_2(e.getMessage());
		}
		if (sent < length)
			throw new com.dropbox.client2.a.e();
	}
}
