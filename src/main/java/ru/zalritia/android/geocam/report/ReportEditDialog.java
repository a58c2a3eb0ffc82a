package ru.zalritia.android.geocam.report;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.ImageUtils;

/**
 * Report name, author, project, address, comment and logo before a report is made; OK saves them
 * in the report preferences, where the report maker reads them, and calls the listener.
 */
public final class ReportEditDialog extends Dialog implements View.OnClickListener {

	final Context context;
	/** Report preferences. */
	final SharedPreferences logoPrefs;
	/** Default preferences. */
	final SharedPreferences settings;
	TextView textView;
	ImageView logoImage;
	private EditText nameEdit;
	private EditText authorEdit;
	private EditText projectEdit;
	private EditText addressEdit;
	private EditText commentEdit;
	private View.OnClickListener listener;

	public ReportEditDialog(Context context) {
		super(context);
		this.context = context;
		// The dialog title; setTitle(String) below sets the report name.
		super.setTitle(StringIds.reportEditTitle);
		setContentView(LayoutIds.report_edit_dialog);
		logoPrefs = context.getSharedPreferences("ru.zalritia.android.geocam.report_preferences", Context.MODE_PRIVATE);
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		nameEdit = (EditText) findViewById(ViewIds.reportNameEdit);
		authorEdit = (EditText) findViewById(ViewIds.reportAuthorEdit);
		projectEdit = (EditText) findViewById(ViewIds.reportProjectEdit);
		addressEdit = (EditText) findViewById(ViewIds.reportAddressEdit);
		commentEdit = (EditText) findViewById(ViewIds.reportCommentEdit);
		// Only the comment is restored from the report preferences; the name, author, project and
		// address come from the setters below.
		commentEdit.setText(logoPrefs.getString("comment_report", ""));
		textView = (TextView) findViewById(ViewIds.reportLogoText);
		logoImage = (ImageView) findViewById(ViewIds.reportLogoImage);
		showLogo(ReportHelper.getLogoFile(context));
		// A tap on the logo opens the logo list.
		LogoClickListener logoListener = new LogoClickListener(this);
		// The text and the image share one listener because only one of them is visible at a time.
		logoImage.setOnClickListener(logoListener);
		textView.setOnClickListener(logoListener);
		findViewById(ViewIds.reportOkButton).setOnClickListener(this);
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/** Sets the report name. */
	public void setTitle(String name) {
		nameEdit.setText(name);
	}

	/** The report is named after the photo, without its extension. */
	public void setPhotoName(String name) {
		setTitle(FileUtils.stripExtension(name));
	}

	public void setAuthor(String author) {
		authorEdit.setText(author);
	}

	public void setProjectName(String name) {
		projectEdit.setText(name);
	}

	public void setAddress(String address) {
		addressEdit.setText(address);
	}

	@Override
	public void onClick(View v) {
		// These keys are what the report maker reads. commit() writes synchronously, so the
		// listener below already sees the new values.
		logoPrefs.edit().putString("report_name", nameEdit.getText().toString())
				.putString("author", authorEdit.getText().toString())
				.putString("project_report", projectEdit.getText().toString())
				.putString("address_report", addressEdit.getText().toString())
				.putString("comment_report", commentEdit.getText().toString()).commit();
		dismiss();
		if (listener != null) {
			listener.onClick(v);
		}
	}

	/**
	 * Shows the stored logo as LogoSelectionListener does: "assets\" a bundled image, "text\" a
	 * text line, anything else an image file.
	 */
	private void showLogo(String logo) {
		// The prefix length is cut off the value: "text\" is 5 characters and "assets\" is 7, so
		// "text\Logo" shows "Logo".
		boolean text = logo.startsWith("text\\");
		textView.setVisibility(text ? View.VISIBLE : View.GONE);
		logoImage.setVisibility(text ? View.GONE : View.VISIBLE);
		if (text) {
			textView.setText(logo.substring(5));
		}
		else if (logo.startsWith("assets\\")) {
			InputStream inputStream = null;
			try {
				inputStream = context.getAssets().open(logo.substring(7));
				logoImage.setImageBitmap(BitmapFactory.decodeStream(inputStream));
			}
			catch (IOException ex) {
				// If the bundled image cannot be opened, the dialog still opens and the image view
				// keeps whatever it had.
				ex.printStackTrace();
			}
			finally {
				FileUtils.closeQuietly(inputStream);
			}
		}
		else {
			logoImage.setImageBitmap(ImageUtils.decodeScaled(logo, 200, 40));
		}
	}
}
