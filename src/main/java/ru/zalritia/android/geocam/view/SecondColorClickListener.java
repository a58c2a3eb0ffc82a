package ru.zalritia.android.geocam.view;

import android.graphics.Paint;
import android.view.View;

import ru.zalritia.android.geocam.marker.DrawStyle;

/**
 * Click listener for the second color button.
 *
 * <p>Opens the colour prompt for draw style 3 with the colour of its base paint.</p>
 */
final class SecondColorClickListener implements View.OnClickListener {

    final GeoPhotoViewer viewer;

    SecondColorClickListener(GeoPhotoViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Open a colour prompt for the second colour.
     *
     * @param view the colour button that was tapped (unused)
     */
    @Override
    public final void onClick(View view) {
        final DrawStyle style = viewer.mapOverlay.getDrawStyle(3);
        // Uses the same style 3 as the first colour; true selects the base-paint colour.
        final Paint paint = style.basePaint;
        viewer.showPromptDialog(paint.getColor(), 3, true);
    }

}
