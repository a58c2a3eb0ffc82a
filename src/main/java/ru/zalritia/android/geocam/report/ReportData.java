/*
 * Carries what a report generator needs: header text, layout settings and a list of ReportPage
 * entries kept in the order addPage was called. Getters index that list by page number, and
 * several turn absent values into an empty string or null. The static saveProjectionPreview does
 * not use instance state. It draws a list of polygons as a filled 64x64 PNG named projection.png
 * in the app's temp directory.
 */
package ru.zalritia.android.geocam.report;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.geoobjects.GeoObjectLoader;
import ru.zalritia.android.geocam.geoobjects.Point2;
import ru.zalritia.android.geocam.coords.FileUtils;

public final class ReportData {

	private String title;
	private String subtitle;
	private String address;
	private String fileName;
	private String type;
	private String note;
	private String comment;
	private String folder;
	/**
	 * Stays -1 until setTimestamp is called.
	 */
	private long timestamp = -1;
	/**
	 * These defaults of 1 match the fallbacks in ReportHelper.getReportForm and getPhotosPerPage.
	 */
	private int reportForm = 1;
	private int photosPerPage = 1;
	private int orientation = 1;
	private ReportFile layout;
	
	/**
	 * Holds ReportPage objects, and every page getter casts its entries to that type.
	 */
	private ArrayList pages = new ArrayList();

	public static void saveProjectionPreview(ArrayList lines) {
		float bounds[] = GeoObjectLoader.computeBounds(lines);
		
		// The scale is the smaller of 64/bounds[0] and 64/bounds[1], so both axes fit the bitmap;
		// for 128 and 32 the factors are 0.5 and 2, and 0.5 is used.
		float factor = 64f / bounds[0];
		float other = 64f / bounds[1];
		
		if(other < factor) {
			factor = other;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		FileOutputStream output = null;
		File fileCopy = new File(App.getTempDir(), "projection.png");
		try {
			int totalCount = lines.size();
			float offsetX, offsetY;
			// Subtracting bounds[3] and bounds[5] puts those values on the bitmap's left and
			// bottom edges.
			offsetX = -bounds[3];
			offsetY = -bounds[5];
			Point2 horizontal;
			Path path;
			int i = 0;
			// With a header at index 0 whose x is 3, end is 4, points 1 to 3 are drawn, and the
			// next header is read at index 4.
			while(i < totalCount - 1) {
				path = new Path();
				// Each polygon starts with an entry whose x holds the number of its points.
				int end = (int) (((Point2) lines.get(i)).x + i + 1f);
				i++;
				int j = 0;
				for(; i < end; i++, j++) {
					horizontal = (Point2)lines.get(i);
					float x, y;
					x = (horizontal.x + offsetX) * factor;
					// Subtracting from 64 flips the axis so that larger y values are drawn higher.
					y = 64 - (horizontal.y + offsetY) * factor;
					if(j == 0) {
						path.moveTo(x, y);
					} else {
						path.lineTo(x, y);
					}
				}
				Paint p = new Paint();
				// The fill colour is read again for each polygon, falling back to 0xFF00FFFF when
				// color_bottom is unset.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
				int color = prefs.getInt("color_bottom", 0xFF00FFFF);
				p.setARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
				p.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, p);
			}
			if(!fileCopy.exists()) {
				fileCopy.createNewFile();
			}
			output = new FileOutputStream(fileCopy);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.flush();
		} catch(IOException e) {
			
		} finally {
			FileUtils.closeQuietly(output);
		}
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setLayout(ReportFile layout) {
		this.layout = layout;
	}
	
	public void setPhotosPerPage(int photosPerPage) {
		this.photosPerPage = photosPerPage;
	}
	
	public GeoPhoto getPhoto(int page, int photo) {
		GeoPhoto result = null;
		try {
			// An out-of-range photo index gives null, but an out-of-range page index throws from
			// the list, because only the array exception is caught.
			String name = ((ReportPage)pages.get(page)).names[photo];
			result = GeoPhotoManager.loadPhotoByPath(name, true);
		} catch(ArrayIndexOutOfBoundsException e) {
			
		}
		return result;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void addPage(ReportPage page) {
		pages.add(page);
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public String getNote() {
		// A missing note is replaced by an empty string that is kept, so later calls return the
		// same instance.
		if(note == null) {
			note = "";
		}
		return note;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public int getPhotosOnPage(int page) {
		return ((ReportPage)pages.get(page)).photoCount;
	}
	
	public String getFirstPath() {
		String result = null;
		// Null when there are no pages, the first page has no filePaths array, or that array is
		// empty.
		try {
			result = ((ReportPage)pages.get(0)).filePaths[0];
		} catch(IndexOutOfBoundsException e) {
			
		} catch(NullPointerException e) {
			
		}
		return result;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public ReportFile[] getPageLayouts(int page) {
		return ((ReportPage)pages.get(page)).layouts;
	}

	public String[] getFirstPagePaths() {
		// Only a null filePaths is caught here; with no pages, the list's
		// IndexOutOfBoundsException reaches the caller.
		try {
			return ((ReportPage) pages.get(0)).filePaths;
		} catch (NullPointerException e) {}
		return null;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getPageTitle(int page) {
		String result = ((ReportPage)pages.get(page)).title;
		if(result == null) {
			result = "";
		}
		return result;
	}
	
	public int getPhotosPerPage() {
		return photosPerPage;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setReportForm(int reportForm) {
		this.reportForm = reportForm;
	}
	
	public int getReportForm() {
		return reportForm;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public ReportFile getLayout() {
		return layout;
	}
	
	public void setProjectName(String name) {
		folder = name;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getComment() {
		return comment;
	}
	
	public int getOrientation() {
		return orientation;
	}

	public int getPageCount() {
		return pages.size();
	}

	public String getTypeName() {
		// Null is read as empty, and only the exact value default is swapped for the localized
		// report_type_default string.
		String type = this.type;
		if (type == null)
			type = "";
		if (type.equals("default"))
			return App.getContext().getResources().getString(StringIds.report_type_default);
		return type;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getProjectName() {
		return folder;
	}

	public boolean hasPages() {
		return pages.size() > 0;
	}

	/**
	 * The report is dated when it is made, so this is the current short date and time.
	 */
	public String getCreationDate() {
		return ReportHelper.getCurrentDateTime();
	}

}
