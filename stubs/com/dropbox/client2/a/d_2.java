package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 exception: the parse error. */
public class d_2 extends a_2 {
	public d_2() {
	}

	public d_2(String message) {
		super(message);
	}
}
