package ru.zalritia.android.geocam.view;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

/**
 * Restricts input to accepted digit characters and values not above maxValue.
 */
final class NumberInputFilter extends NumberKeyListener {

    final NumberPicker picker;

    NumberInputFilter(NumberPicker numberPicker) {
        picker = numberPicker;
    }

    /**
     * Filter each character as it is typed into the value {@link android.widget.EditText}.
     * <p/>
     * Only characters returned by {@link #getAcceptedChars()} are kept.
     * The filter assembles the candidate new string and rejects
     * the input if the resulting integer would exceed {@code maxValue}.
     *
     * @param source  the new text being inserted
     * @param start   start index of the new text in source
     * @param end     end index (exclusive) of the new text in source
     * @param dest    the current spanned text in the field
     * @param dstart  start index of the replacement range in dest
     * @param dend    end index (exclusive) of the replacement range in dest
     * @return the filtered CharSequence to replace the range, or an empty
     *         string to reject the input
     */
    @Override
    public final CharSequence filter(CharSequence source, // the new text being entered
                                     int start, // start index in source text
                                     int end, // end index in source text
                                     Spanned dest, // the existing text
                                     int dstart, // start index of replacement range in dest
                                     int dend) { // end index of replacement range in dest
        // Ask the parent KeyListener to return only the valid characters.
        // If null, all of the source characters were valid.
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        // A null result from NumberKeyListener means every inserted character was accepted, so the
        // original range is kept.
        if (filtered == null) {
            filtered = source.subSequence(start, end);
        }

        // Build the text the field would contain after this edit.
        final String result = String.valueOf(dest.subSequence(0, dstart))
            + filtered
            + dest.subSequence(dend, dest.length());

        // An empty result (all deleted) is always accepted.
        if ("".equals(result)) {
            return result;
        }

        // Reject if the candidate value would exceed the configured maximum.
        int val = picker.parseValue(result);
        // Only the maximum is checked here; a value below the minimum can still be typed.
        if (val > picker.maxValue) {
            // Returning "" drops the insertion and leaves the field as it was.
            return "";
        } else {
            return filtered;
        }
    }

    /**
     * Returns the set of characters accepted by this {@link NumberKeyListener}.
     *
     * @return the accepted character array {@code NumberPicker.DIGITS}
     */
    @Override
    protected final char[] getAcceptedChars() {
        return NumberPicker.DIGITS;
    }

    /**
     * Returns the input type for the number pad keyboard.
     *
     * @return {@link android.text.InputType#TYPE_CLASS_NUMBER}
     */
    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

}
