/*
 * Click listener that makes the report tab drop its selection through clearSelection.
 */
package ru.zalritia.android.geocam.project;

import android.view.View;

final class ReportCancelClickListener implements View.OnClickListener {
	final ReportTab tab;
	
	ReportCancelClickListener(ReportTab tab) {this.tab= tab;}
	
	@Override
	public void onClick(View v) { tab.clearSelection(); }
}
