package ru.zalritia.android.geocam.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import ru.zalritia.android.geocam.coords.ImageUtils;

/**
 * Decodes the photo bitmap off the UI thread.
 */
final class LoadBitmapTask extends AsyncTask {

    final GeoPhotoView photoView;

    LoadBitmapTask(GeoPhotoView geoPhotoView) {
        photoView = geoPhotoView;
    }

    /**
     * Decode the bitmap from a file path on a background thread.
     * <p/>
     * Attempts up to three times.
     * On {@link OutOfMemoryError} calls {@link System#gc()} and clears
     * {@link ru.zalritia.android.geocam.view.GeoPhotoView#cache} before retrying.
     * Checks {@link android.os.AsyncTask#isCancelled()} before each attempt to
     * honour cancellation requests.
     *
     * @param path  variadic parameter; {@code path[0]} is the local file path
     * @return the decoded {@link Bitmap}, or null on failure / cancellation
     */
    protected final Object doInBackground(Object[] path) {
        Bitmap bitmap = null;
        final String[] paths = (String[]) path;
        // Empty parameters give a null result at once.
        if (paths.length > 0) {
            String path1 = paths[0];
            int i = 0;
            while (i < 3
                    && bitmap == null) {
                // Cancellation is checked before each attempt, so a cancelled task returns null.
                if (isCancelled()) {
                    break;
                }
                try {
                    bitmap = ImageUtils.decodeScaled(path1, 0, 0);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    // The cache is cleared after an out-of-memory error to free memory before the
                    // next attempt; at most three attempts are made.
                    photoView.cache.clear();
                }
                i++;
            }
        }
        return bitmap;
    }

    /**
     * Sets {@code photoView.loadTask} to null.
     */
    @Override
    protected final void onCancelled() {
        photoView.loadTask = null;
    }

    /**
     * Install the decoded bitmap into the view on the UI thread.
     * <p/>
     * If {@code result} is non-null, sets {@code bitmapLoaded = true},
     * inverts the image matrix,
     * composes {@code drawMatrix = drawMatrix * invertedImageMatrix * baseMatrix},
     * stores the bitmap in {@code bitmap}, and calls
     * {@link ru.zalritia.android.geocam.view.GeoPhotoView#invalidate()} to trigger a redraw.
     * Finally sets {@code loadTask = null}.
     *
     * @param result  the {@link Bitmap} returned from
     *                {@link #doInBackground(Object[])}, or null on failure
     */
    protected final void onPostExecute(Object result) {
        final Bitmap bitmap = (Bitmap) result;
        // result type is Bitmap
        if (bitmap != null) {
            photoView.bitmapLoaded = true;
            // The inverse of imageMatrix undoes the current image transform before baseMatrix is
            // applied. If the inversion fails, drawOffset stays the identity.
            Matrix drawOffset = new Matrix();
            photoView.imageMatrix.invert(drawOffset);
            Matrix drawMatrix2 = photoView.drawMatrix;
            // drawMatrix = drawMatrix * inverseImageMatrix * baseMatrix
            drawMatrix2.preConcat(drawOffset);
            drawMatrix2.preConcat(photoView.baseMatrix);
            photoView.bitmap = bitmap;
            photoView.invalidate();
        }
        // Cleared on every outcome, including a null bitmap, so a new load can be started.
        photoView.loadTask = null;
    }

}
