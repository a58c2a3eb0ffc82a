package ru.zalritia.android.geocam.project;

import android.os.Bundle;

/**
 * The copy/cut clipboard shared by the photo, geoobject and tag screens: one Bundle with the source
 * "project_id", "project_name", the "string_array" of items, "bool" (true for cut) and "int" (0
 * photos, 1 geoobjects, 2 tags). PasteActivity reads it and clears it after a cut.
 */
public final class ExtrasStore {
	private static ExtrasStore instance;

	private Bundle bundle;

	private ExtrasStore() {
	}

	/**
	 * Created on first use; synchronized so concurrent callers share one instance.
	 */
	public static synchronized ExtrasStore getInstance() {
		if (instance == null) {
			instance = new ExtrasStore();
		}
		return instance;
	}

	public synchronized Bundle getBundle() {
		// Null until a copy or cut stores a bundle, and null again after clear().
		return bundle;
	}

	public synchronized void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public synchronized void clear() {
		bundle = null;
	}
}
