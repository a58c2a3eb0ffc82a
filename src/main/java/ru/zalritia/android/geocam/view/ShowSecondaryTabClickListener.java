package ru.zalritia.android.geocam.view;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

/**
 * Shows the secondary panel and re-lays out the screen.
 */
final class ShowSecondaryTabClickListener implements View.OnClickListener {

    final GeoPhotoViewer viewer;

    private final View hiddenPanel;
    private final View shownPanel;

    private final ImageButton darkTab;
    private final ImageButton lightTab;

    ShowSecondaryTabClickListener(GeoPhotoViewer geoPhotoViewer, View view1, View view2, ImageButton imageButton1, ImageButton imageButton2) {
        viewer = geoPhotoViewer;
        hiddenPanel = view1;
        shownPanel = view2;
        darkTab = imageButton1;
        lightTab = imageButton2;
    }

    /**
     * Show the secondary tab panel and re-lay out the screen.
     * <p/>
     * Hides {@code hiddenPanel} and makes {@code shownPanel} visible,
     * sets the tab button colours and calls
     * {@link ru.zalritia.android.geocam.view.GeoPhotoViewer#refreshLayout(ru.zalritia.android.geocam.view.GeoPhotoViewer)}.
     *
     * @param view the tab that was tapped (unused)
     */
    @Override
    public final void onClick(View view) {
        hiddenPanel.setVisibility(View.GONE);
        shownPanel.setVisibility(View.VISIBLE);
        darkTab.setBackgroundColor(Color.argb(200, 51, 51, 51));
        lightTab.setBackgroundColor(Color.argb(200, 127, 127, 127));
        // Only this tab triggers a relayout; the primary tab does not.
        viewer.updateMarkerLegend();
    }

}
