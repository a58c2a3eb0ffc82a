/*
 * Shows a dialog with PDF and JPEG buttons for picking the report file type. A click stores "pdf"
 * or "jpeg" under ext_report in the report preferences file. It then closes the dialog and passes
 * the same string to the listener. With no listener set, a click neither saves nor closes
 * anything.
 */
package ru.zalritia.android.geocam.report;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;

public final class ExtensionDialog extends Dialog implements View.OnClickListener {

	ExtensionListener listener;

	private Button pdfButton;

	private Button jpegButton;
	
	final SharedPreferences prefs;
	
	public ExtensionDialog(Context context) {
		super(context);
		setTitle(context.getString(StringIds.choose_report_extension));
		setContentView(LayoutIds.dialog_report_extension);
		prefs = context.getSharedPreferences("ru.zalritia.android.geocam.report_preferences", Context.MODE_PRIVATE);
		pdfButton = (Button) findViewById(ViewIds.button_pdf);
		jpegButton = (Button) findViewById(ViewIds.button_jpeg);
		pdfButton.setOnClickListener(this);
		jpegButton.setOnClickListener(this);
	}
	
	public void setListener(ExtensionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Stays null if the clicked view is neither button, and that null is then saved and passed
		// on.
		String ext = null;
		if(v.equals(pdfButton)) {
			ext = "pdf";
		} else if(v.equals(jpegButton)) {
			ext = "jpeg";
		}
		if(listener != null) {
			prefs.edit().putString("ext_report", ext).commit();
			this.dismiss();
			listener.onExtensionChosen(ext);
		}
	}
	
}
