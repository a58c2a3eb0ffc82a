package ru.zalritia.android.geocam;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Decodes a small copy of the photo off the UI thread and shows it in the info dialog.
 */
final class PhotoImageLoader implements Runnable {
    final InfoActivity activity;
    private final GeoPhoto photo;
    private final ImageView imageView;
    private Bitmap bitmap;

    PhotoImageLoader(final InfoActivity activity, final GeoPhoto photo, final ImageView imageView) {
        this.activity = activity;
        this.photo = photo;
        this.imageView = imageView;
    }

    /**
     * Runs twice: first on the worker thread to decode, then on the UI thread to show.
     */
    @Override
    public final void run() {
        // A null bitmap means the decode has not run yet. A failed decode posts nothing, so the
        // image view keeps whatever it already showed.
        if (bitmap == null) {
            bitmap = BitmapLoader.decodeScaledBitmap(photo.path, 320);
            if (bitmap != null) {
                activity.runOnUiThread(this);
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
}
