/*
 * Holds one page's photo names, title, photo count, layouts and file paths.
 */
package ru.zalritia.android.geocam.report;

public final class ReportPage {

	public String[] names;
	public String title;
	public int photoCount = 1;
	public ReportFile[] layouts;
	public String[] filePaths;
	
}
