package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 server error: b is the HTTP status, a the error texts. */
public class g extends a_2 {
	/** a: the server's error text, b: the text meant for the user. */
	public static class Error {
		public final String a;
		public final String b;

		Error(String error, String userError) {
			this.a = error;
			this.b = userError;
		}
	}

	public final int b;
	public final Error a;

	public g(int status, String error, String userError) {
		super(error);
		this.b = status;
		this.a = new Error(error, userError);
	}
}
