package ru.zalritia.android.geocam.view;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Commits the text entry when the user taps OK in the input dialog.
 */
final class EditConfirmListener implements DialogInterface.OnClickListener {

    final NumberPicker picker;

    private final EditText editText;

    EditConfirmListener(NumberPicker numberPicker, EditText editText) {
        picker = numberPicker;
        this.editText = editText;
    }

    /**
     * Commit the EditText value when the user presses the OK button.
     * <p/>
     * Delegates to {@link NumberPicker#onValueEntered} with the dialog's text field.
     *
     * @param dialog  the dialog that contains the button (unused)
     * @param which   the button that was tapped (unused)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog's own EditText is passed, not picker.valueText.
        picker.onValueEntered(editText);
    }

}
