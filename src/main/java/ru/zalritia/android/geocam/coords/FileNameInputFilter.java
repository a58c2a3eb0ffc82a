/*
 * Rejects typed or pasted text that contains any of \ / : ? * | < >. The whole inserted chunk is
 * replaced with nothing.
 */
package ru.zalritia.android.geocam.coords;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Фильтр ввода, отбрасывающий символы, недопустимые в имени файла
 */
public final class FileNameInputFilter implements InputFilter {

    @Override
    public final CharSequence filter(CharSequence source, int start,
            int end, Spanned dest, int dstart, int dend) {
        if(source.length() != 0) {
            // Returning null keeps the input as typed. An empty source, as in a deletion, always
            // passes.
            if(!Pattern.matches("[^\\\\/:?*|<>]+", source)) {
                return "";
            }
        }
        return null;
    }

}
