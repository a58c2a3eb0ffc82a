package ru.zalritia.android.geocam.view;

import android.content.DialogInterface;

/**
 * Selects the chosen item when the user taps it in the dialog list.
 */
final class ChoiceDialogListener implements DialogInterface.OnClickListener {

    final GeoEditor editor;
    ChoiceDialogListener(GeoEditor geoEditor) {
        editor = geoEditor;
    }

    /**
     * Handle the user selecting an item from the selection dialog.
     * <p/>
     * Records the previous selection, sets the new index, cancels the dialog,
     * and then calls
     * {@link ru.zalritia.android.geocam.view.GeoEditor#onPolygonSelected(ru.zalritia.android.geocam.view.GeoEditor, int)}
     * with the previous index.
     *
     * @param dialog the currently active dialog (will be cancelled)
     * @param index  the zero-based index of the tapped list item
     */
    @Override
    public final void onClick(DialogInterface dialog, int index) {
        // Save previous selection before switching
        final int previousIndex = editor.selectedIndex;
        // The new index is stored before the callback, which receives only the previous index.
        editor.selectedIndex = index;
        dialog.cancel();
        GeoEditor.onPolygonSelected(editor, previousIndex);
    }

}
