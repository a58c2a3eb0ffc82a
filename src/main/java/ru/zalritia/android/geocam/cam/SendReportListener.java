/*
 * Builds a plain-text send intent with a fixed support recipient, a subject and the dump file
 * attached, then opens a chooser for it. It finally stores send_report as false in the activity's
 * preferences.
 */
package ru.zalritia.android.geocam.cam;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.R;

final class SendReportListener implements DialogInterface.OnClickListener {
	final CameraActivity activity;
	
	SendReportListener(CameraActivity context) {
		activity = context;
	}
	
	public final void onClick(DialogInterface dialog, int witch) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
		i.putExtra(Intent.EXTRA_SUBJECT, "camera error");
		// No separator is added here, so the main directory string must end with one for dump.txt
		// to sit inside it.
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(App.getMainDir()+"dump.txt")));
		i.setType("text/plain");
		activity.startActivity(Intent.createChooser(i, new StringBuilder(activity.getString(R.string.chooser_title)).append(" email").toString()));
		// commit writes synchronously, so the flag is cleared as soon as the chooser is launched,
		// whether or not anything is sent.
		activity.preferences.edit().putBoolean("send_report", false).commit();
	}
}
