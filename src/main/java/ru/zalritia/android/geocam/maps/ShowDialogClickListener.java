/*
 * Click handler that shows dialog 2 unless loading is set, which GalleryMenuListener does while it
 * counts filters in the background.
 */
package ru.zalritia.android.geocam.maps;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {

    final MapsGalleryActivity activity;

    ShowDialogClickListener(MapsGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.loading) {
            activity.showDialog(2);
        }
    }
}
