package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox SDK v1 session type (the Dropbox service can't be reached here):
 * only the access type that App names.
 */
public interface Session {
	enum AccessType {
		DROPBOX, APP_FOLDER
	}
}
