package ru.zalritia.android.geocam.report;

import java.io.File;

/**	
 * Data holder for report data.<br>
 */
public final class	ReportFile {
 
	/**
	 * Only the title is exposed through a getter; the other fields are package-private.
	 */
	private	String	title;
	File file;
	int order;
	String type;
	int	count;
	String description;	

	/**
	 * Create new data holder with specified title.
	 */
	public	ReportFile(String title) {
		this.title = title;
	}
	
	/**
	 * Create new data holder with specified attributes.
	 */
	public	ReportFile(String title, File file, int order, String type, int count, String description) {
		this.title = title;
		this.file = file;
		this.order = order;
		this.type = type;
		this.count = count;
		this.description = description;
	}
	
	/**
	 * Get title.
	 */
	public	String  getTitle() {
		return this.title;
	}

	/**
	 * Release the data holder, deleting its file.
	 */
	public	void	release() {
		if(this.file != null) {
			this.file.delete();
		}
		this.title = null;
		this.file = null;
	}
}
