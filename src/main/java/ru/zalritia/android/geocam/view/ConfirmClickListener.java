package ru.zalritia.android.geocam.view;

import android.view.View;

/**
 * Calls {@link ru.zalritia.android.geocam.view.GeoEditor#confirm()} when the user taps the
 * confirm button.
 */
final class ConfirmClickListener implements View.OnClickListener {

    final GeoEditor editor;
    ConfirmClickListener(GeoEditor geoEditor) {
        editor = geoEditor;
    }

    /**
     * Confirm the current editor state when the user taps the confirm button.
     *
     * @param view the view that was tapped (unused)
     */
    @Override
    public final void onClick(View view) {
        // The confirm button runs the editor's confirm on every tap.
        editor.confirm();
    }

}
