/*
 * Compares File objects by their names only, passing the getName() results to a NameComparator
 * built once from the FileSort given to the constructor.
 */
package ru.zalritia.android.geocam.coords;

import java.io.File;
import java.util.Comparator;

/**
 * Компоратор файлов на основе компоратора строк
 */
public final class NameCollatorComparator implements Comparator {
    
    /**
     * Объект для сравнения имен
     */
    private NameComparator nameCollator;

    /**
     * Конструктор класса
     */
    public NameCollatorComparator(FileSort collator) {
        this.nameCollator = new NameComparator(collator);
    }


    @Override
    public final int compare(Object o1, Object o2) {
        // Both arguments must be File objects; anything else throws ClassCastException.
        File f1 = (File)o1;
        File f2 = (File)o2;
        return nameCollator.compare( f1.getName(), f2.getName() );
    }
    
}
