/*
 * Makes cancelling a dialog call the wrapped click listener with BUTTON2 (the negative button), so
 * cancelling and that button share one handler.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;

final class CancelToClickListener implements DialogInterface.OnCancelListener
{
	private final DialogInterface.OnClickListener listener;

	CancelToClickListener(DialogInterface.OnClickListener whatListener){
		listener = whatListener;
	}

	@Override
	public final void onCancel(DialogInterface dialog){
		listener.onClick(dialog, DialogInterface.BUTTON2);
	}
}
