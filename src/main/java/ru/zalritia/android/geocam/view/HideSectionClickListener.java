package ru.zalritia.android.geocam.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.ViewIds;

/**
 * Hides the given text view and resets the section button and toggle button images.
 */
final class HideSectionClickListener implements View.OnClickListener {

    final GeoPhotoViewer viewer;
    private final TextView textView;

    HideSectionClickListener(GeoPhotoViewer geoPhotoViewer, TextView textView) {
        viewer = geoPhotoViewer;
        this.textView = textView;
    }

    /**
     * Makes the text view invisible, sets the section button background and
     * resets the toggle button's image, background and scale type.
     *
     * @param view the view that was tapped (unused)
     */
    @Override
    public final void onClick(View view) {
        // INVISIBLE keeps the text view's space in the layout, unlike GONE.
        textView.setVisibility(View.INVISIBLE);
        final ImageButton off = (ImageButton) viewer.findViewById(ViewIds.sectionButton);
        off.setBackgroundResource(DrawableIds.sectionButtonBackground);
        viewer.toggleButton.setImageResource(DrawableIds.sectionToggleIcon);
        // A fully transparent background shows only the toggle icon.
        viewer.toggleButton.setBackgroundColor(0x00000000);
        viewer.toggleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

}
