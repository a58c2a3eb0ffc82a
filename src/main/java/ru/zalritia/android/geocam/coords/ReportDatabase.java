/*
 * Opens a one-table SQLite database of reports and turns each row into a ReportData with at most
 * one page. queryReports returns a cursor over five columns, and readReport reads by position in
 * that order: 0 is the name, 1 the image path and 4 the encoded maps. The caller must move the
 * cursor to a row before calling readReport.
 */
package ru.zalritia.android.geocam.coords;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;
import java.util.Scanner;

import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.report.ReportData;
import ru.zalritia.android.geocam.report.ReportFile;
import ru.zalritia.android.geocam.report.ReportPage;

public final class ReportDatabase extends SQLiteOpenHelper {
	public ReportDatabase(Context context) {
		super(context, "report.db", null, 1);
	}

	public final Cursor queryReports() {
		SQLiteDatabase db = null;
		try {
			// Failures to open are swallowed, so the method returns null rather than throwing, and
			// callers must check for it.
			db = getReadableDatabase();
		} catch (SQLiteException e) {}
		Cursor cursor = (db != null) ?
			db.query("reports", new String[]{"name", "ipath", "loc", "comment", "maps"},
					null, null, null, null, null) :
				null;

		return cursor;
	}
	
	public static ReportData readReport(Cursor cursor) {
		ReportData result = null;
		String reportName = cursor.getString(0);
		// A row whose name is null or empty yields null instead of a report.
		if (!TextUtils.isEmpty(reportName)) {
			String reportNo = FileUtils.stripExtension(reportName);
			result = new ReportData();
			ReportPage page = new ReportPage();
			// The comment is set to the report name without its extension; the project name holds
			// the report file's name, which ImportDefaultsTask moves into the default project.
			result.setComment(reportNo);
			result.setProjectName(reportName);
			// image file
			String imagePath = cursor.getString(1);
			// The single slot stays null when the image path is empty, while filePaths still takes
			// that empty or null value.
			page.names = new String[1];
			if (!TextUtils.isEmpty(imagePath)) {
				// Only the file name after the last slash is kept; the photo itself has been moved
				// into the default project's geophotos.
				int slash = imagePath.lastIndexOf('/');
				if (slash >= 0)
					imagePath = imagePath.substring(slash + 1, imagePath.length());
				page.names[0] = new File(ProjectFiles.getGeophotosDirByName("default"), imagePath).getPath();
			}
			page.filePaths = new String[]{imagePath};

			// maps
			String maps = cursor.getString(4);
			// The page is added only when maps is non-empty, so otherwise the report has no pages.
			if (!TextUtils.isEmpty(maps)) {
				ReportFile[] layouts = new ReportFile[2];
				// Maps must hold eight whitespace-separated integers, four per map: satellite
				// flag, zoom, latitude and longitude in millionths of a degree. Missing or
				// non-integer tokens make Scanner throw.
				Scanner scanner = new Scanner(maps);
				for (int i = 0; i < layouts.length; i++) {
					boolean isSat = (scanner.nextInt() == 1);
					int zoom = scanner.nextInt();
					int lat = scanner.nextInt();
					int lon = scanner.nextInt();
					
					StringBuilder url = new StringBuilder();
					url.append("http://maps.google.com/staticmap?");
					url.append(String.format(Locale.US, "center=%f,%f",
							(double)lat / 1E6, (double)lon / 1E6));
					// The stored zoom is lowered by one, so a stored 15 requests zoom 14.
					url.append("&zoom=").append(zoom - 1);
					url.append("&size=400x400");
					url.append("&maptype=").append(isSat ? "satellite" : "roadmap");
					layouts[i] = new ReportFile(url.toString());
				}
				page.layouts = layouts;
				result.addPage(page);
			}
		}
		return result;
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// The column order here differs from the query's projection, and readReport relies on the
		// projection's order.
		db.execSQL("CREATE TABLE reports ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "name TEXT,"
				+ "ipath TEXT,"
				+ "loc TEXT,"
				+ "comment TEXT,"
				+ "maps TEXT,"
				+ "modified INTEGER"
				+ ");");
	}

	/**
	 * Any existing schema is left unchanged when the version number rises.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// nothing to do
	}

}
