package ru.zalritia.android.geocam.view;

import android.view.View;

/**
 * Opens the numeric entry dialog when the central value field is tapped.
 */
final class ShowPickerClickListener implements View.OnClickListener {

    final NumberPicker picker;

    ShowPickerClickListener(NumberPicker numberPicker) {
        picker = numberPicker;
    }

    /**
     * Open the numeric input dialog when the user taps the central value field.
     * <p/>
     * Delegates to {@link NumberPicker#showInputDialog()}.
     *
     * @param view the central value view that was tapped (unused)
     */
    @Override
    public final void onClick(View view) {
        // The tapped view is ignored; the dialog always edits this picker.
        picker.showInputDialog();
    }

}
