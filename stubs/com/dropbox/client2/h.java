package com.dropbox.client2;

/** Stand-in for the Dropbox SDK v1 progress listener: a(bytes) is called as bytes are sent. */
public abstract class h {
	public abstract void a(long bytes);
}
