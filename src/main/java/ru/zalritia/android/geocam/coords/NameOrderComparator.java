/*
 * Orders File objects by plain String.compareTo on their names. This is case-sensitive, so
 * "Zeta.jpg" sorts before "alpha.jpg" because uppercase letters have lower code points.
 */
package ru.zalritia.android.geocam.coords;

import java.io.File;
import java.util.Comparator;

/**
 * Компоратор сортировки файлов
 */
public final class NameOrderComparator implements Comparator {

    final FileUtils owner;

    /**
     * Конструктор класса
     */
    public NameOrderComparator(FileUtils owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        File f1 = (File)o1;
        File f2 = (File)o2;
        return f1.getName().compareTo( f2.getName() );
    }
}
