/*
 * Handles the gallery menu dialog by item index. Item 0 counts the stored filters in the
 * background before possibly opening the Editor, 1 and 2 open FilterGallery for request codes 8
 * and 9, and 3 reloads through reloadFiltered. Other indexes do nothing.
 */
package ru.zalritia.android.geocam.maps;

import android.content.DialogInterface;
import android.content.Intent;

import ru.zalritia.android.geocam.filter.FilterGallery;

final class GalleryMenuListener implements DialogInterface.OnClickListener {

    final MapsGalleryActivity activity;

    GalleryMenuListener(MapsGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // loading stops ShowDialogClickListener from reopening the menu until
                // ItemCountResultRunnable clears it.
                activity.loading = true;
                new ItemCountThread(this).start();
                break;
            case 1:
                Intent intent1 = new Intent(activity, FilterGallery.class);
                activity.startActivityForResult(intent1, 8);
                break;
            case 2:
                Intent intent2 = new Intent(activity, FilterGallery.class);
                // Pick mode for the fixed project id, the same id that LoadFilesRunnable and the
                // cache threads use.
                intent2.setAction(Intent.ACTION_PICK);
                intent2.putExtra("project_id", 9223372036854775806L);
                intent2.putExtra("int", 0);
                activity.startActivityForResult(intent2, 9);
                break;
            case 3:
                MapsGalleryActivity.reloadFiltered(activity);
                break;
        }
    }
}
