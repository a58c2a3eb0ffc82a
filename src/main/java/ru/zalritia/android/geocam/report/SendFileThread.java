/*
 * Once started, takes the report URI's path and the project_name intent extra and hands both to
 * ReportFileSaver.sendFile off the calling thread.
 */
package ru.zalritia.android.geocam.report;

import android.net.Uri;

import ru.zalritia.android.geocam.mail.ReportFileSaver;

final class SendFileThread extends Thread {

	final ReportCreatedDialog dialog;
	private final Uri uri;
	
	SendFileThread(ReportCreatedDialog dialog, Uri uri) {
		this.dialog = dialog;
		this.uri = uri;
	}

	@Override
	public void run() {
        String src = uri.getPath();
        String folder = dialog.getIntent().getStringExtra(
                "project_name");

		ReportFileSaver.sendFile(src, folder);
	}

}
