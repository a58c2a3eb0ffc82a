package ru.zalritia.android.geocam.view;

import android.graphics.Paint;
import android.view.View;

import ru.zalritia.android.geocam.marker.DrawStyle;

/**
 * Click listener for the first color button.
 *
 * <p>Opens the colour prompt for draw style 3 with the colour of its fifth paint.</p>
 */
final class FirstColorClickListener implements View.OnClickListener {

    final GeoPhotoViewer viewer;

    FirstColorClickListener(GeoPhotoViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Open a colour prompt for the first colour.
     *
     * @param view the colour button that was tapped (unused)
     */
    @Override
    public final void onClick(View view) {
        final DrawStyle style = viewer.mapOverlay.getDrawStyle(3);
        // Index 4 is the fifth paint; the false flag marks the first colour.
        final Paint paint = style.paints[4];
        viewer.showPromptDialog(paint.getColor(), 3, false);
    }

}
