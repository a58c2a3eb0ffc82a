package ru.zalritia.android.geocam.view;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

/**
 * Shows the primary panel and hides the secondary one.
 */
final class ShowPrimaryTabClickListener implements View.OnClickListener {

    final GeoPhotoViewer viewer;

    private final View shownPanel;
    private final View hiddenPanel;

    private final ImageButton darkTab;
    private final ImageButton lightTab;

    ShowPrimaryTabClickListener(GeoPhotoViewer geoPhotoViewer, View view1, View view2, ImageButton imageButton1, ImageButton imageButton2) {
        viewer = geoPhotoViewer;
        shownPanel = view1;
        hiddenPanel = view2;
        darkTab = imageButton1;
        lightTab = imageButton2;
    }

    /**
     * Show the primary tab panel and hide the secondary one.
     * <p/>
     * Makes {@code shownPanel} visible, hides {@code hiddenPanel},
     * gives {@code darkTab} a dark grey background and {@code lightTab}
     * a lighter grey.
     *
     * @param view the tab that was tapped (unused)
     */
    @Override
    public final void onClick(View view) {
        shownPanel.setVisibility(View.VISIBLE);
        hiddenPanel.setVisibility(View.GONE);
        // Alpha 200 keeps both tabs partly transparent; the darker grey marks one tab and the
        // lighter grey the other.
        darkTab.setBackgroundColor(Color.argb(200, 51, 51, 51));
        lightTab.setBackgroundColor(Color.argb(200, 127, 127, 127));
    }

}
