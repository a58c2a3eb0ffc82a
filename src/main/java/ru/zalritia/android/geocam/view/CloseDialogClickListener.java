package ru.zalritia.android.geocam.view;

import android.content.DialogInterface;

/**
 * Finishes the editor activity when the user taps the dialog button.
 */
final class CloseDialogClickListener implements DialogInterface.OnClickListener {

    final GeoEditor editor;
    CloseDialogClickListener(GeoEditor geoEditor) {
        editor = geoEditor;
    }

    /**
     * Terminate the editor activity when the user presses the button.
     *
     * @param dialog the dialog that contains the button (unused)
     * @param which  the button that was tapped (unused)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Same effect as FinishOnClickListener: any button finishes the editor.
        editor.finish();
    }
}
