package com.dropbox.client2;

/** Stand-in for the Dropbox SDK v1 account information: b is the display name. */
public class b_2 {
	public final String b;

	b_2(String displayName) {
		this.b = displayName;
	}
}
