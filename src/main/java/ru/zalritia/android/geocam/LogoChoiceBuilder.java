/*
 * AlertDialog builder holding a LogoPreference; the listener handed to setSingleChoiceItems is
 * exposed through the public clickListener field for callers to invoke themselves.
 */
package ru.zalritia.android.geocam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

final class LogoChoiceBuilder extends AlertDialog.Builder {
	final LogoPreference preference;
	
	/**
	 * Null until setSingleChoiceItems runs; a later call replaces it.
	 */
	public DialogInterface.OnClickListener clickListener;

	public LogoChoiceBuilder(final LogoPreference preference, final Context context) {
		super(context);
		this.preference = preference;
	}
	
	// only keeps the listener, the choice list itself is not built here
	@Override
	public final AlertDialog.Builder setSingleChoiceItems(final CharSequence[] items, final int checkedItem, final DialogInterface.OnClickListener listener) {
		clickListener = listener;
		return this;
	}

}
