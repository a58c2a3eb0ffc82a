package ru.zalritia.android.geocam.view;

import android.view.View;

/**
 * Toggles between edit mode and view mode.
 */
final class ToggleModeClickListener implements View.OnClickListener {

    final GeoEditor editor;
    ToggleModeClickListener(GeoEditor geoEditor) {
        editor = geoEditor;
    }

    /**
     * Toggle edit mode on and off when the user taps the edit-mode button.
     * <p/>
     * If edit mode is currently inactive, calls
     * {@link ru.zalritia.android.geocam.view.GeoEditor#enterEditMode(ru.zalritia.android.geocam.view.GeoEditor)}.
     * If edit mode is active, finishes the current polygon (if
     * {@code countPolygons > 0}) then calls
     * {@link ru.zalritia.android.geocam.view.GeoEditor#leaveEditMode()}.
     *
     * @param view the view that was tapped (unused)
     */
    @Override
    public final void onClick(View view) {
        if (!editor.editing) {
            // Enter edit mode
            GeoEditor.enterEditMode(editor);
        } else {
            // Close the current polygon before leaving edit mode
            if (editor.photo.countPolygons > 0) {
                // The current polygon is finished only when one exists, which avoids touching
                // empty polygon arrays.
                editor.finishPolygon();
            }
            // Exit edit mode
            editor.leaveEditMode();
        }
    }

}
