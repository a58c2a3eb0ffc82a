package com.dropbox.client2.c;

/** Stand-in for the Dropbox SDK v1 access token pair: a key, b secret. */
public class k {
	public final String a;
	public final String b;

	public k(String key, String secret) {
		this.a = key;
		this.b = secret;
	}
}
