package ru.zalritia.android.geocam.coords;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Фильтр по расширению фалов
 *
 */
public final class ExtensionFilter implements FilenameFilter {

    /** Кэш фильтров заданных конкретных типов */
    private static FilenameFilter[] cache = new FilenameFilter[2];

    /** Расширения пропускаемых фалов */
    private String[] extensions;

    /**
     * Конструктор класса. Доступен только в пределах статического метода построения.
     */
    private ExtensionFilter(String[] extensions) {
        this.extensions = extensions;
    }

    /**
     * Получить стандартный фильтр конкретного типа
     */
    public static FilenameFilter forType(int type) {
        // Only types 0 and 1 are valid; any other index throws from the two-slot cache. Any
        // nonzero type falls to the second list.
        if(cache[type] == null) {
            String[] extensions;
            if(type == 0) {
                extensions = new String[] { "jpg", "gjpg" };
            }
            else {
                extensions = new String[] { "pdf", "jpg" };
            }
            // Filters are created lazily and shared; creation is unsynchronized, so concurrent
            // first calls may each build one.
            cache[type] = new ExtensionFilter(extensions);
        }
        return cache[type];
    }
    
    /**
     * Создать фильтр на основе набора заданных расширений
     */
    public static ExtensionFilter forExtensions(String... extensions) {
        return new ExtensionFilter(extensions);
    }

    /**
     * Получить расширение файла
     */
    public static String getExtension(String filename) {
        String ext = null;
        int extPos = filename.lastIndexOf('.');
        // A leading dot, as in ".nomedia", or a trailing dot gives no extension. Example: "A.JPG"
        // gives "jpg".
        if(extPos > 0 && extPos < filename.length()-1) {
            ext = filename.substring(extPos+1).toLowerCase();
        }
        return ext;
    }

    @Override
    public final boolean accept(File dir, String name) {
        String ext = getExtension(name);
        if(ext != null) {
            // Comparison is exact against the stored strings, so they must be lowercase to match.
            for(String e : extensions) {
                if(ext.equals(e)) {
                    return true;
                }
            }
        }
        return false;
    }
}
