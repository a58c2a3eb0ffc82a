/*
 * Static file helpers for numbering files by a regex, copying streams, files, assets and whole
 * trees, deleting trees, reading and writing text, and moving files. Most of them turn an I/O
 * failure into a false or null result instead of throwing. Every stream they open is closed
 * through closeQuietly in a finally block. copyFile is the shared copy step for copyRecursively
 * and moveFile, and copyStream is shared by copyFile and copyAsset. listSorted is the one instance
 * method; it sorts with NameOrderComparator and then DirectoryFirstComparator.
 */
package ru.zalritia.android.geocam.coords;

import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Вспомогательный набор методов, автономно обеспечиваающих файловые операции.
 */
public final class FileUtils {

    /**
     * Получить номер следующего файла.
     */
    public static int nextFileNumber(String pattern, File[] list) {
        // The pattern must match the whole file name and capture the number in group 1. With no
        // list, an empty list or no match, the result is 1. For IMG_3.jpg and IMG_12.jpg under
        // IMG_(\d+)\.jpg, the maximum is 12 and the result is 13.
        int n = 0;
        if( list != null && list.length > 0 ) {
            Pattern p = Pattern.compile(pattern);
            Matcher m;
            for( File f : list ) {
                m = p.matcher( f.getName() );
                if( m.matches() ) {
                    String num = m.group(1);
                    // k stays -1 when the group text is not a valid int, for instance when it has
                    // too many digits, so such a file never raises the maximum.
                    int k = -1;
                    try {
                        k = Integer.valueOf(num);
                    }
                    catch(NumberFormatException nfe) { }
                    if( k > n ) {
                        n = k;
                    }
                }
            }
        }
        // возвращаем следующий за старшим по номером
        return n+1;
    }

    /**
     * Удаление из имени файла расширения
     */
    public static String stripExtension(String name) {
        // Cuts at the last dot: "a.tar.gz" gives "a.tar", ".nomedia" gives an empty string, and a
        // name without a dot comes back unchanged.
        int index = name.lastIndexOf('.');
        String ext = (index >= 0)? name.substring(0, index) : name;
        return ext;
    }

    /**
     * Закрыть без исключения
     */
    public static void closeQuietly(Closeable toClose) {
        if (toClose != null) {
            try {
                toClose.close();
            } catch (IOException e) {
                // A close failure is only printed, so callers that close in finally blocks never
                // see it.
                e.printStackTrace();
            }
        }
    }

    /**
     * Скопировать поток данных во второй поток
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Neither stream is flushed or closed here; the caller owns both.
        byte[] buffer = new byte[16384];
        int len;
        while ( (len = in.read(buffer)) != -1 ) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Распаковать asset-файл во внешнее хранилище
     */
    public static boolean copyAsset(AssetManager manager, String srcAssetName, File destFile) {
        boolean extracted = false;
        // An existing destination is left alone and false is returned, which is the same result as
        // a failed copy.
        if(!destFile.exists()) {
            BufferedInputStream input = null;
            BufferedOutputStream output = null;
            try {
                input = new BufferedInputStream( manager.open(srcAssetName), 16384);
                output = new BufferedOutputStream(new FileOutputStream(destFile), 16384);
                copyStream(input, output);
                output.flush();
                extracted = true;
            }
            catch( IOException e ) {
                // не удалось подготовить файл
            }
            finally {
                closeQuietly(input);
                // Input is closed before output; the buffer is flushed before extracted is set,
                // and an incomplete destination is removed.
                closeQuietly(output);
                // output stays null when opening the asset or the destination fails, so only a
                // destination this call opened for writing is deleted.
                if(!extracted && output != null) {
                    destFile.delete();
                }
            }
        }
        return extracted;
    }

    /**
     * Удалить рекурсивно дерево каталогов
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.exists()) {
            // listFiles returns null for a non-directory or on an I/O error, and the method then
            // returns true without reaching dir.delete().
            File[] files = dir.listFiles();
            if(files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // Results of the child deletions are ignored. The final dir.delete() fails if
                    // any child is left, and also for a path that does not exist.
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Скопировать один файл в другой
     */
    public static boolean copyFile(File src, File dst) {
        // If either path is a directory, the result is false; otherwise dst is created or
        // overwritten.
        if(!src.isDirectory() && !dst.isDirectory()) {
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(src), 16384);
                out = new BufferedOutputStream(new FileOutputStream(dst), 16384);
                copyStream(in, out);
                out.flush();
                return true;
            } catch (IOException e) {
                // не удалось скопировать файл
            } finally {
                System.gc();
                closeQuietly(in);
                // The buffered output is flushed before true is decided, so a flush failure is
                // reported.
                closeQuietly(out);
            }
        }
        return false;
    }

    /**
     * Записать строку в файл
     */
    public static boolean writeText(File file, String content) {
        // Null content returns false before the file is touched. The text is written in the
        // platform default charset.
        if (content != null) {
            Writer out = null;
            try {
                out = new FileWriter(file);
                // Rewrapping out means that closing it in finally also closes the underlying
                // FileWriter.
                out = new BufferedWriter(out);
                out.write(content);
                out.flush();
                return true;
            } catch (IOException e) {
                // не удалось записать файл
            } finally {
                closeQuietly(out);
            }
        }
        return false;
    }

    /**
     * Рекурсивно скопировать дерево каталогов
     */
    public static void copyRecursively(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            // If dst neither exists nor can be created, the subtree is skipped without an error.
            if (dst.exists() || dst.mkdirs()) {
                String[] children = src.list();
                for (int i = 0; i < children.length; i++) {
                    copyRecursively(new File(src, children[i]), new File(dst, children[i]));
                }
            }
        } else {
            // A failed file copy aborts the walk with an IOException, and files already copied
            // stay in place.
            if (!copyFile(src, dst)) {
                throw new IOException("Cannot copy file " + src);
            }
        }
    }

    /**
     * Удаление всего дерева
     */
    public static boolean deleteTree(File dir) {
        // Works without recursion: the list acts as a stack, and its last entry is examined each
        // time. A directory with contents pushes its children and is checked again once they are
        // gone. For A holding f and an empty B, listed in that order, the deletions run B, f, then
        // A.
        if (dir.isFile()) {
            return dir.delete();
        }
        ArrayList<File> files = new ArrayList<File>();
        files.add(dir);
        int size = 0;
        while ((size = files.size()) > 0) {
            File file = files.get(size - 1);
            if (file.isDirectory()) {
                File[] listed = file.listFiles();
                // A null listing is treated like an empty directory.
                if (listed == null || listed.length == 0) {
                    // Each delete gets one retry. The first entry that still cannot be deleted
                    // stops the walk with false and leaves the rest in place.
                    if (!file.delete() && !file.delete()) {
                        return false;
                    }
                    files.remove(size - 1);
                }
                else {
                    files.addAll(Arrays.asList(listed));
                }
            } else {
                // A path that does not exist is neither a directory nor deletable, so it also ends
                // here with false.
                if (!file.delete() && !file.delete()) {
                    return false;
                }
                files.remove(size - 1);
            }
        }
        return true;
    }

    /**
     * Считать текстовое содержимое файла
     */
    public static String readText(File input) {
        BufferedReader reader = null;
        try {
            // Any IOException, including a missing file, yields null, and an empty file yields an
            // empty string. The platform default charset is used.
            reader = new BufferedReader(new FileReader(input));
            StringBuilder sb = new StringBuilder(1024);
            char[] buffer = new char[256];
            int len;
            while ( (len = reader.read(buffer)) != -1 ) {
                sb.append(buffer, 0, len);
            }
            return sb.toString();
        }
        catch (IOException e) {
            // не удалось получить доступ к файлу
        }
        finally {
            closeQuietly(reader);
        }
        return null;
    }

    /**
     * Перемещение файла - переименованием или копированием
     */
    public static boolean moveFile(File src, File dst) {
        if (!src.isDirectory() && !dst.isDirectory()) {
            boolean moved = true;
            // для начала пробуем переименование
            if (!src.renameTo(dst)) {
                // When renameTo fails, for example across file systems, the file is copied
                // instead. The source is deleted only after a successful copy, and the result of
                // that delete does not change the return value.
                moved = FileUtils.copyFile(src, dst);
                if (moved) {
                    src.delete();
                }
            }
            return moved;
        }
        return false;
    }
    
    /**
     * Получить отсортированный список файлов
     */
    public final List listSorted(File dir, FilenameFilter filter) {
        // Returns null when listFiles gives null, for example when dir is not a directory.
        File[] listed = (filter != null)? dir.listFiles(filter) : dir.listFiles();
        List<File> files = null;
        if(listed != null) {
            files = new ArrayList<File>();
            files.addAll( Arrays.asList( listed ) );
            // Collections.sort is stable, so the second sort keeps name order inside each group:
            // z/, b.jpg, a/ becomes a/, b.jpg, z/ and then a/, z/, b.jpg.
            Collections.sort( files, new NameOrderComparator(this) );
            Collections.sort( files, new DirectoryFirstComparator(this) );
        }
        return files;
    }
}
