package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 exception: DropboxException, the base of the others. */
public class a_2 extends Exception {
	public a_2() {
	}

	public a_2(String message) {
		super(message);
	}
}
