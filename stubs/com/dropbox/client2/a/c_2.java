package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 exception: the network error. */
public class c_2 extends a_2 {
	public c_2() {
	}

	public c_2(String message) {
		super(message);
	}
}
