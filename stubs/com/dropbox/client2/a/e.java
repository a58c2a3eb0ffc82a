package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 exception: the cancelled (partial) upload. */
public class e extends a_2 {
	public e() {
	}

	public e(String message) {
		super(message);
	}
}
