package ru.zalritia.android.geocam.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

/**
 * Licence state of the paid functions. The store's billing service is not part of this build:
 * its stand-in store holds no purchases, so licensed and licensedForAll stay false unless a test
 * sets them, and the licence dialog only tells what has to be bought.
 */
public final class LicenseChecker {
	/** Geophoto shooting without the nag dialog. */
	public static boolean licensed;
	/** All PDF report forms. */
	public static boolean licensedForAll;
	/**
	 * handleActivityResult recognises the purchase result only by this request code.
	 */
	static final int PURCHASE_REQUEST = 10001;

	private Context context;

	public LicenseChecker(Context context) {
		this.context = context;
	}

	public final void release() {
		// buildLicenseDialog must not be called after release, since it reads context.
		context = null;
	}

	/**
	 * A purchase result is ours when it carries our request code; the stand-in store never
	 * reports a purchase, so the licence flags stay as they are.
	 */
	public final boolean handleActivityResult(int requestCode, int responseCode, Intent intent) {
		return requestCode == PURCHASE_REQUEST;
	}

	/**
	 * Dialog telling which licence (sku, also the name of its message string) the function needs.
	 */
	public final Dialog buildLicenseDialog(String sku) {
		// sku must be a string resource name: sku x looks up R.string.x. A result of 0 means not
		// found, and the dialog then shows only its title.
		int message = context.getResources().getIdentifier(sku, "string", context.getPackageName());
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(ru.zalritia.android.geocam.R.string.license_title));
		if (message != 0) {
			builder.setMessage(message);
		}
		builder.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}
}
