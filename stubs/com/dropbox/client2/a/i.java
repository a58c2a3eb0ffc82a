package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 exception: the unlinked-session error. */
public class i extends a_2 {
	public i() {
	}

	public i(String message) {
		super(message);
	}
}
