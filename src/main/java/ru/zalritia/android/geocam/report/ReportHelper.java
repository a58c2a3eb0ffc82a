/*
 * Gathers helpers for building reports. Static methods read the report preferences that the form
 * and extension dialogs write, build date, device and logo strings, and load images with OpenCV
 * while undoing stored rotation. An instance keeps a context and a progress dialog. In
 * generateReport it hands them, with the data, to the generator chosen by extension and form
 * number.
 */
package ru.zalritia.android.geocam.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.StringIds;

/**
 * For facilitating common task when generating reports.
 *
 */
public final class ReportHelper {

	private ProgressDialog progressDialog;
	private Context context;

	public ReportHelper(Context context, ProgressDialog progressDialog) {
		this.context = context;
		this.progressDialog = progressDialog;
	}

	public static String getCurrentDateTime() {
		// Uses the default locale's short date and time styles, taken at the moment of the call.
		DateFormat df = DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT);
		Date date = new Date();
		return df.format(date);
	}

	public static String getLogoFile(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"ru.zalritia.android.geocam.report_preferences", Context.MODE_PRIVATE);
		// A stored logo_file wins; otherwise language ru gets logo_ru.jpg and every other language
		// gets logo.jpg, both under the literal assets\ prefix.
		String locale = Locale.getDefault().getLanguage();
		String ASSETS = "assets\\";
		String LOGO_SMALL = locale.equals("ru") ? ASSETS + "logo_ru.jpg"
				: ASSETS + "logo.jpg";
		return prefs.getString("logo_file", LOGO_SMALL);
	}

	public static String getDeviceInfo(Resources res) {
		StringBuilder builder = new StringBuilder();
		// Avoids naming the maker twice: with maker ABC and model ABC 5 the string starts ABC 5,
		// and with model Z1 it starts ABC Z1.
		if (Build.MODEL.startsWith(Build.MANUFACTURER))
			builder.append(Build.MODEL);
		else {
			builder.append(Build.MANUFACTURER);
			builder.append(' ');
			builder.append(Build.MODEL);
		}
		builder.append(" (");
		builder.append(Build.DEVICE);
		builder.append(')');
		builder.append(' ');
		builder.append(Build.VERSION.RELEASE);
		builder.append(' ');
		builder.append(res.getString(StringIds.app_name));
		builder.append(' ');
		builder.append(res.getString(StringIds.app_version));
		return builder.toString();
	}

	public static String chopLastChar(String word) {
		// An empty string makes substring(0, -1) throw StringIndexOutOfBoundsException.
		return word.substring(0, word.length() - 1);
	}

	/**
	 * Returns image from given GeoPhoto with corrected rotation.
	 */
	public static Mat loadOrientedImage(GeoPhoto photo) {
		Mat bitmap = Imgcodecs.imread(photo.path);
		Mat out = new Mat();
		// Value 6 applies a transpose and a horizontal flip, a clockwise quarter turn. Value 3
		// flips both axes, a half turn. Value 8 applies a transpose and a vertical flip, a
		// counterclockwise quarter turn. Any other value leaves the image as read.
		switch(photo.imgOr) {
		case 6:
			Core.transpose(bitmap, out);
			Core.flip(out, bitmap, 1);
			break;
		case 3:
			Core.flip(bitmap, bitmap, -1);
			break;
		case 8:
			Core.transpose(bitmap, out);
			Core.flip(out, bitmap, 0);
			break;
		}
		// The scratch matrix is freed here, and the returned matrix belongs to the caller.
		out.release();
		return bitmap;
	}

	public static int getPhotosPerPage(Context context) {
		return context.getSharedPreferences("ru.zalritia.android.geocam.report_preferences",
				Context.MODE_PRIVATE).getInt("count_photo_to_page", 1);
	}

	public static int getReportForm(Context context) {
		return context.getSharedPreferences("ru.zalritia.android.geocam.report_preferences",
				Context.MODE_PRIVATE).getInt("report_form", 1);
	}

	public static String getAddress(Context context) {
		return context.getSharedPreferences("ru.zalritia.android.geocam.report_preferences",
				Context.MODE_PRIVATE).getString("address_report", "");
	}

	public File generateReport(ReportData data, String extension) {
		File result = null;
		// An unlisted form number, or an extension other than pdf or jpeg, leaves the result null.
		if (extension.equals("pdf")) {
			int form = data.getReportForm();
			switch (form) {
			case 0:
			case 1:
			case 3:
				PdfReportTask2 task1 = new PdfReportTask2(context,
						progressDialog, form);
				result = task1.buildReportFile(data);
				break;
			case 2:
			case 4:
				PdfReportTask task2 = new PdfReportTask(context,
						progressDialog, form);
				result = task2.buildReportFile(data);
				break;
			case 5:
			case 6:
			case 7:
			case 8:
				PdfReportBuilder builder = new PdfReportBuilder(context,
						progressDialog, form);
				result = builder.buildReportFile(data);
				break;
			}
		} else if (extension.equals("jpeg")) {
			ReportBuilder builder = new ReportBuilder(context, progressDialog);
			result = builder.buildReport(data);
		}
		return result;
	}

}
