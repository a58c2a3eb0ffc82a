package ru.zalritia.android.geocam.project;

import android.view.View;

/**
 * Слушатель нажатия кнопки исполнения выбранного действия вкладки.
 */
final class ReportButtonClickListener implements View.OnClickListener {
	
	final ReportTab tab;

	ReportButtonClickListener(ReportTab tab) {this.tab = tab; }

	@Override
	public void onClick(View v) { tab.performSelectedAction(); }
	
}
