package ru.zalritia.android.geocam.project;

import android.content.Intent;
import android.view.View;

import ru.zalritia.android.geocam.view.GeoPhotoViewer;

/**
 * OK of the report dialog: the viewer opens the chosen photos and makes the report from them.
 */
final class CreateReportListener implements View.OnClickListener {
	final GeoPhotoTab tab;
	private final String[] names;

	CreateReportListener(GeoPhotoTab tab, String[] names) {
		this.tab = tab;
		this.names = names;
	}

	public void onClick(View v) {
		// The viewer gets the project id and name plus the chosen file names; the tab receives its
		// result under request code 1.
		Intent intent = new Intent(tab, GeoPhotoViewer.class);
		intent.putExtra("activity_mode", GeoPhotoTab.MODE_CREATE_REPORT);
		intent.putExtra("project_id", tab.project.id);
		intent.putExtra("project_name", tab.project.name);
		intent.putExtra("string_array", names);
		intent.putExtra("create_report", true);
		tab.startActivityForResult(intent, 1);
	}
}
