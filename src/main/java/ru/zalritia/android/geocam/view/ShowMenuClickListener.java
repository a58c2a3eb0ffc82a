package ru.zalritia.android.geocam.view;

import android.view.View;

/**
 * Shows the editor menu when the user taps the menu button.
 */
final class ShowMenuClickListener implements View.OnClickListener {

    final GeoEditor editor;
    ShowMenuClickListener(GeoEditor geoEditor) {
        editor = geoEditor;
    }

    /**
     * Delegates to {@link ru.zalritia.android.geocam.view.GeoEditor#showMenu()}.
     *
     * @param view the view that was tapped (unused)
     */
    @Override
    public final void onClick(View view) {
        // Opens the editor menu on every tap.
        editor.showMenu();
    }

}
