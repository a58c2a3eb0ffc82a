package com.dropbox.client2.c;

/** Stand-in for the Dropbox SDK v1 app key pair. */
public class l {
	final String key;
	final String secret;

	public l(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
