package ru.zalritia.android.geocam.report;

import android.view.View;

/**
 * Opens the logo list of the report dialog.
 */
final class LogoClickListener implements View.OnClickListener {

	final ReportEditDialog owner;

	LogoClickListener(ReportEditDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// A new editor and dialog are built on every click.
		new LogoEditor(owner).show();
	}
}
