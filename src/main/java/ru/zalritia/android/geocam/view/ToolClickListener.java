package ru.zalritia.android.geocam.view;

import android.view.View;

import ru.zalritia.android.geocam.ViewIds;

/**
 * Handles tap on the undo and rename tool buttons.
 */
final class ToolClickListener implements View.OnClickListener {

    final GeoEditor editor;
    ToolClickListener(GeoEditor geoEditor) {
        editor = geoEditor;
    }

    /**
     * Handle a tap on the undo or rename buttons.
     * <p/>
     * If {@code view} is the undo button ({@link ViewIds#undo}),
     * calls {@link ru.zalritia.android.geocam.view.GeoEditor#removeLastPolygon(ru.zalritia.android.geocam.view.GeoEditor)}.
     * If it is the rename button ({@link ViewIds#rename}),
     * calls {@link ru.zalritia.android.geocam.view.GeoEditor#renameSelected(ru.zalritia.android.geocam.view.GeoEditor)}.
     * Other IDs are ignored.
     *
     * @param view the button that was tapped
     */
    @Override
    public final void onClick(View view) {
        if (view.getId() == ViewIds.undo) {
            // Both actions are static methods that receive the editor; other ids do nothing.
            GeoEditor.removeLastPolygon(editor);
        } else if (view.getId() == ViewIds.rename) {
            GeoEditor.renameSelected(editor);
        }
    }

}
