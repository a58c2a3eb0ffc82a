package ru.zalritia.android.geocam.view;

import android.content.DialogInterface;

/**
 * Finishes the editor activity when the user taps the dialog button.
 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {

    final GeoEditor editor;
    FinishOnClickListener(GeoEditor geoEditor) {
        editor = geoEditor;
    }

    /**
     * Finish the activity when the user presses the button.
     *
     * @param dialog the dialog that contains the button (unused)
     * @param which  the button that was tapped (unused)
     */
    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        // Finishes without checking which button was pressed.
        editor.finish();
    }
}
