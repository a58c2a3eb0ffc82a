/*
 * Static helpers for the filters folder under the app's main directory, where each filter is a
 * file named after the filter with the gdom extension. Every path goes through getFilterDir, which
 * creates the folder when it is missing. Reading delegates to GeodomainFiles. Exporting builds a
 * file with GeodomainFiles and copies it into the folder, and renaming also rewrites the name
 * stored inside the file.
 */
package ru.zalritia.android.geocam.filter;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.coords.ExtensionFilter;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.storage.GeodomainFiles;
import ru.zalritia.android.geocam.storage.JsonFiles;

public final class FilterFiles {
    
    /**
     * Built once when the class loads, from the main directory at that moment.
     */
    private static final String filtersPath = App.getMainDir() + "filters/";
    private static File filtersDir = null;
    
    public static ContentValues readValues(File file) {
        return GeodomainFiles.readGeodomain(file);
    }
    
    public static String findFilterName(String baseName) {
        File[] files = listFilterFiles();
        // The base name is quoted so that characters such as dots match literally; only names of
        // the form base, digits, .gdom are counted.
        String pattern = Pattern.quote(baseName) + "(\\d+)\\.gdom";
        return baseName + FileUtils.nextFileNumber(pattern, files);
    }
    
    public static boolean exportFilter(Context context, ContentValues values) {
        boolean copied = false;
        String name = values.getAsString("name");
        // A missing or empty name means nothing is written and false is returned.
        if (!TextUtils.isEmpty(name)) {
            File root = GeodomainFiles.createGeodomainFile(context, values);
            if (root != null) {
                copied = FileUtils.copyFile(root, new File(getFilterDir(), name + ".gdom"));
                // The built file is deleted whether or not the copy succeeded.
                root.delete();
            }
        }
        return copied;
    }
    
    public static boolean renameFilter(String from, String to) {
        File dir = getFilterDir();
        File sourceFile = new File(dir, from + ".gdom");
        File targetFile = new File(dir, to + ".gdom");
        // If the rename fails, the name stored in the file is left untouched and false is
        // returned.
        if (sourceFile.renameTo(targetFile)) {
        	return JsonFiles.setNameInSection(targetFile, "geodomain", to);
        }
        return false;
    }
    
    public static File[] listFilterFiles() {
        FilenameFilter filter = ExtensionFilter.forExtensions(new String[] { "gdom" });
        File[] result = getFilterDir().listFiles(filter);
        // listFiles returns null when the folder cannot be listed, and the empty array keeps
        // callers from having to check for null.
        if (result == null) {
            result = new File[0];
        }
        return result;
    }
    
    private static File getFilterDir() {
        if (filtersDir == null) {
            filtersDir = new File(filtersPath);
        }
        if (!filtersDir.exists()) {
            filtersDir.mkdirs();
        }
        return filtersDir;
    }
    
    public static boolean deleteFilter(String name) {
        return FileUtils.deleteTree(new File(getFilterDir(), name + ".gdom"));
    }
    
    public static boolean filterExists(String name) {
        return new File(getFilterDir(), name + ".gdom").exists();
    }
    
}
