package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 exception: the file-size error. */
public class b_2 extends a_2 {
	public b_2() {
	}

	public b_2(String message) {
		super(message);
	}
}
