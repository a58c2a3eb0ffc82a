/*
 * Lists the report forms and turns a tapped row position into a report form number and a
 * photos-per-page count. A free row, or any row once LicenseChecker.licensedForAll is set, saves
 * pdf as the extension plus both numbers in the report preferences file. It then closes the dialog
 * and notifies the listener. A paid row without that flag only opens the license dialog.
 * ReportHelper later reads these same keys. The owner must pass activity results through
 * handleActivityResult and call release when done.
 */
package ru.zalritia.android.geocam.report;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.zalritia.android.geocam.ArrayIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.billing.LicenseChecker;

public final class ReportFormDialog extends Dialog implements AdapterView.OnItemClickListener {

	final SharedPreferences prefs;
	private String[] formNames;
	private ReportFormListener listener;
	private Context context;
	private int photosPerPage;
	private int reportForm;
	private LicenseChecker licenseChecker;
	boolean ready = false;

	/**
	 * Dialog to select report form. Also has a PDF license dialog.
	 */
	public ReportFormDialog(Context context) {
		super(context);
		this.context = context;
		setTitle(context.getString(StringIds.choose_report_form));
		setContentView(LayoutIds.dialog_report_form);
		licenseChecker = new LicenseChecker(this.context);
		prefs = context.getSharedPreferences("ru.zalritia.android.geocam.report_preferences", Context.MODE_PRIVATE);
		formNames = context.getResources().getStringArray(ArrayIds.report_form_names);
		ListView list = (ListView)findViewById(ViewIds.report_form_list);
		list.setAdapter(new ReportFormAdapter(context));
		list.setOnItemClickListener(this);
	}
	
	/**
	 * Releases the license checker.
	 */
	public void release() {
		if (licenseChecker != null) {
			licenseChecker.release();
		}
	}
	
	public void setListener(ReportFormListener listener) {
		this.listener = listener;
	}

	/**
	 * Passes an activity result to the license checker.
	 */
	public boolean handleActivityResult(int requestCode, int responseCode, Intent intent) {
		if (licenseChecker != null) {
			return licenseChecker.handleActivityResult(requestCode, responseCode, intent);
		}
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		boolean mustBePurchased = false;
		// These values are kept only for positions past the table, which still require a license.
		reportForm = 1;
		photosPerPage = 1;
		// Forms after the first two require a license.
		switch(position) {
		// Form numbers choose the generator in ReportHelper.generateReport: 0, 1 and 3 go to
		// PdfReportTask2, 2 and 4 to PdfReportTask, and 5 to 8 to PdfReportBuilder. So position 5
		// gives form 2 with 8 photos, handled by PdfReportTask.
		case 0:
			reportForm = 0;
			photosPerPage = 1;
			break;
		case 1:
			reportForm = 1;
			photosPerPage = 1;
			break;
		case 2:
			reportForm = 1;
			photosPerPage = 2;
			mustBePurchased = true;
			break;
		case 3:
			reportForm = 1;
			photosPerPage = 4;
			mustBePurchased = true;
			break;
		case 4: 
			reportForm = 1;
			photosPerPage = 6;
			mustBePurchased = true;
			break;
		case 5: 
			reportForm = 2;
			photosPerPage = 8;
			mustBePurchased = true;
			break;
		case 6: // 1 photo per page.
			reportForm = 3;
			photosPerPage = 1;
			mustBePurchased = true;
			break;
		case 7: // 2 photos per page.
			reportForm = 3;
			photosPerPage = 2;
			mustBePurchased = true;
			break;
		case 8: // 4 photos per page.
			reportForm = 3;
			photosPerPage = 4;
			mustBePurchased = true;
			break;
		case 9: // 6 photos per page.
			reportForm = 3;
			photosPerPage = 6;
			mustBePurchased = true;
			break;
		case 10: // 8 photos per page.
			reportForm = 4;
			photosPerPage = 8;
			mustBePurchased = true;
			break;
		case 11:
			reportForm = 5;
			photosPerPage = 60;
			mustBePurchased = true;
			break;
		case 12:
			reportForm = 6;
			photosPerPage = 15;
			mustBePurchased = true;
			break;
		case 13:
			reportForm = 7;
			photosPerPage = 6;
			mustBePurchased = true;
			break;
		case 14:
			reportForm = 8;
			photosPerPage = 4 * 2;
			mustBePurchased = true;
			break;
		default:
			mustBePurchased = true;
			break;
		}
		// licensedForAll is a static field read on every tap, not state kept by this dialog.
		if(mustBePurchased && !LicenseChecker.licensedForAll) {
			licenseChecker.buildLicenseDialog("license_for_all_pdf_report_forms").show();
		} else {
			// Each key is committed as a separate synchronous write, and the dialog is dismissed
			// before the listener runs, so onReportSelected sees the stored values.
			prefs.edit().putString("ext_report", "pdf").commit();
			prefs.edit().putInt("report_form", reportForm).commit();
			prefs.edit().putInt("count_photo_to_page", photosPerPage).commit();
			this.dismiss();
			if(listener != null) {
				listener.onReportSelected();
			}
		}
	}

}
