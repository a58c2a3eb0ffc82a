package ru.zalritia.android.geocam.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.view.LogoAdapter;

/**
 * Logo list of the report dialog; a row click marks the logo, OK applies it through
 * LogoSelectionListener.
 */
final class LogoEditor implements AdapterView.OnItemClickListener {

	final ReportEditDialog owner;
	final LogoAdapter adapter;
	final AlertDialog dialog;

	LogoEditor(ReportEditDialog owner) {
		this.owner = owner;
		// The adapter holds the marked row, which OK later reads through this editor.
		adapter = new LogoAdapter(owner.context);
		ListView list = new ListView(owner.context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		dialog = new AlertDialog.Builder(owner.context).setTitle(StringIds.logoTitle).setView(list)
				.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	void show() {
		// getButton returns null until the dialog has been shown, so show must come first.
		dialog.show();
		// Set after show, so the button keeps the dialog open until the listener dismisses it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new LogoSelectionListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click only marks the row; nothing is applied until OK.
		adapter.setSelected(position);
	}
}
