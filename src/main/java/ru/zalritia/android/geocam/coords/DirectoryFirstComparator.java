/*
 * Orders File objects so that directories come before everything else. Two entries of the same
 * kind compare as equal, so a stable sort keeps the order they already had.
 */
package ru.zalritia.android.geocam.coords;

import java.io.File;
import java.util.Comparator;

/**
 * Компоратор для перенесения в начало каталогов
 */
public final class DirectoryFirstComparator implements Comparator {

    final FileUtils owner;

    public DirectoryFirstComparator(FileUtils owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        File f1 = (File)o1;
        File f2 = (File)o2;
        if ((f1.isDirectory() && f2.isDirectory()) || (!f1.isDirectory() && !f2.isDirectory()))
            return 0;
        // After the same-kind case has returned 0, only a directory paired with a non-directory
        // gives -1, and the remaining case gives 1.
        if (f1.isDirectory() && !f2.isDirectory())
            return -1;
        return 1;
    }
}
