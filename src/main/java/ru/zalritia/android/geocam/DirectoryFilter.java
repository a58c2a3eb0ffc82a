/*
 * File filter that accepts only directories, used to list project folders.
 */
package ru.zalritia.android.geocam;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {
	@Override
	public final boolean accept(File file) {
		return	file.isDirectory();
	}
}
