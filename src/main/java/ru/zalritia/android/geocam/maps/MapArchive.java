/*
 * Unpacks a zip map archive under App.getSmapDir() and works out what kind of map it holds. open
 * must run first, because extract and detectType both read the ZipFile it sets. extract sets path
 * only while it is null, and detectType overwrites it only when it finds a .smap entry.
 */
package ru.zalritia.android.geocam.maps;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.coords.FileUtils;

public final class MapArchive {
    /**
     * After extract this holds the first accepted entry's top-level folder under the smap
     * directory; after detectType it may instead hold a .smap file's path.
     */
    public String path;
    private ZipFile zipFile;
    
    /**
     * Returns false and leaves zipFile unset when the file cannot be read as a zip; the exception
     * is printed rather than thrown.
     */
    public boolean open(File file) {
        boolean result = false;
        try {
            zipFile = new ZipFile(file);
            result = true;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Scans entries in archive order and stops at the first substring match. It returns 1 for a
     * name containing tilemapresource.xml or .kml, 2 for one containing .smap, and 0 when nothing
     * matches.
     */
    @SuppressWarnings("unchecked")
    public int detectType() {
        int result = 0;
        
        Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if ((entry.getName().contains("tilemapresource.xml")) || (entry.getName().contains(".kml"))) {
                result = 1;
                break;
            } else if (entry.getName().contains(".smap")) {
                result = 2;
                path = new File(App.getSmapDir(), entry.getName()).getPath();
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Works in two passes: first it creates folders, then it writes every entry. The result
     * reflects only the last entry attempted, so an archive with no accepted entries returns
     * false.
     */
    @SuppressWarnings("unchecked")
    public boolean extract() {
        boolean result = false;
        
        //create directories if required
        Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            File destination = new File(App.getSmapDir(), entry.getName());
            // Entries whose names resolve outside the smap directory, such as ../x, are skipped in
            // both passes.
            if (!isInsideBase(new File(App.getSmapDir(), ""), destination)) {
                continue;
            }
            // isDirectory checks the disk, so an entry not yet present gets only its parent folder
            // created.
            if (!destination.isDirectory()) {
                destination = destination.getParentFile();
            }
            if (!destination.exists()) {
                destination.mkdirs();
            }
            if (path == null) {
                String[] segs = entry.getName().split("/");
                if (segs.length > 0) {
                    path = new File(App.getSmapDir(), segs[0]).toString();
                } else {
                    path = App.getSmapDir();
                }
            }
        }
        
        //read zip
        entries = (Enumeration<ZipEntry>) zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            File dstFile = new File(App.getSmapDir(), entry.getName());
            if (!isInsideBase(new File(App.getSmapDir(), ""), dstFile)) {
                continue;
            }
            BufferedOutputStream output = null;
            BufferedInputStream input = null;
            try {
                // createNewFile does nothing when the file already exists, and FileOutputStream
                // then truncates it, so existing files are overwritten.
                dstFile.createNewFile();
                output = new BufferedOutputStream(new FileOutputStream(dstFile), 16384);
                input = new BufferedInputStream(zipFile.getInputStream(entry), 16384);
                FileUtils.copyStream(input, output);
                result = true;
            } catch (FileNotFoundException e) {
                result = false;
                e.printStackTrace();
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(output);
                FileUtils.closeQuietly(input);
            }
        }
        
        return result;
    }
    
    /**
     * Compares canonical paths, so .. segments and links are resolved first. The trailing
     * separator stops a sibling such as smapDir2 from passing as inside smapDir, and any
     * IOException counts as outside.
     */
    private static boolean isInsideBase(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
