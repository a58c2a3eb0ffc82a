package com.dropbox.client2;

/** Stand-in for the Dropbox SDK v1 entry metadata: d tells a folder. */
public class f {
	public final boolean d;

	f(boolean isDir) {
		this.d = isDir;
	}
}
