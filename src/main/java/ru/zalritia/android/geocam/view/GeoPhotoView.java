package ru.zalritia.android.geocam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomControls;

import java.util.Collections;
import java.util.HashMap;

import ru.zalritia.android.geocam.coords.ImageUtils;

/**
 * Shows one photo fitted into the view and turned by its EXIF orientation, zoomed in steps by
 * the zoom controls and moved by dragging. A touch shows the zoom controls (the hint) for a few
 * seconds. The user's zoom is kept when the next photo is loaded (see LoadBitmapTask).
 */
public class GeoPhotoView extends View {

    /**
     * Each zoom step multiplies the scale by 1.5. The user's zoom stays between 1, where the whole
     * photo shows, and 8 times that fitted size.
     */
    private static final float ZOOM_STEP = 1.5f;
    private static final float MAX_ZOOM = 8f;

    /** Zoom controls, shown on touch and hidden again by HideHintRunnable. */
    ZoomControls hint;
    boolean hintVisible;
    /** Bitmaps of the photo shown last and of the photo about to be shown again, by path. */
    final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
    LoadBitmapTask loadTask;
    boolean bitmapLoaded;
    Bitmap bitmap;
    /** Base matrix of the photo shown before the one being loaded. */
    final Matrix imageMatrix = new Matrix();
    /** Matrix the bitmap is drawn with: the user's zoom and move after baseMatrix. */
    final Matrix drawMatrix = new Matrix();
    /** Fits the photo into the view, turned by its orientation. */
    final Matrix baseMatrix = new Matrix();
    /** Set while the viewer's control panel is open; touches then show no hint. */
    boolean controlsVisible;

    private final Runnable hideHint = new HideHintRunnable(this);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private ZoomListener zoomListener;
    private String path;
    private int orientation;
    private int photoWidth;
    private int photoHeight;
    private float lastX;
    private float lastY;

    public GeoPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomControls(ZoomControls zoomControls) {
        hint = zoomControls;
        hint.hide();
    }

    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    /**
     * Starts loading the photo at the path (null clears the view); orientation is the EXIF value
     * (3, 6, 8 turn it by 180, 90, 270 degrees).
     */
    public void setPhoto(String path, int orientation) {
        // A load still running for the previous photo is cancelled, so only a task for the new
        // path is kept in loadTask.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (bitmap != null && this.path != null) {
            // Keeps only the photo about to be shown, so going back to it still hits the cache.
            cache.keySet().retainAll(Collections.singleton(path));
            cache.put(this.path, bitmap);
        }
        this.path = path;
        this.orientation = orientation;
        bitmap = null;
        bitmapLoaded = false;
        // This has to come before computeBaseMatrix below, so imageMatrix still holds the outgoing
        // photo's base matrix.
        imageMatrix.set(baseMatrix);
        if (path != null) {
            // The matrices work in the file's pixel size, not the size of the decoded bitmap.
            int[] size = ImageUtils.readImageSize(path);
            photoWidth = size[0];
            photoHeight = size[1];
            computeBaseMatrix();
            Bitmap cached = cache.remove(path);
            if (cached != null) {
                // A cached bitmap is handed straight to onPostExecute on this thread without
                // running the task, so loadTask stays null.
                new LoadBitmapTask(this).onPostExecute(cached);
            } else {
                loadTask = new LoadBitmapTask(this);
                loadTask.execute(new String[] {path});
            }
        }
        invalidate();
        notifyZoom();
    }

    /** Drops the user's zoom and shows the whole photo. */
    public void fit() {
        drawMatrix.set(baseMatrix);
        invalidate();
        notifyZoom();
    }

    public void zoomIn() {
        // The last step is clipped to land exactly on MAX_ZOOM. For example, at zoom 6 the factor
        // is min(1.5, 8/6) = 1.33.
        zoomBy(Math.min(ZOOM_STEP, MAX_ZOOM / getZoom()));
    }

    public void zoomOut() {
        // The last step is clipped back to 1. For example, at zoom 1.2 the factor is max(0.667,
        // 0.833) = 0.833.
        zoomBy(Math.max(1f / ZOOM_STEP, 1f / getZoom()));
    }

    public boolean canZoomIn() {
        // The 0.01 margins absorb float rounding from repeated postScale calls, so zoom does not
        // stick at 7.999 or 1.0001.
        return bitmapLoaded && getZoom() < MAX_ZOOM - 0.01f;
    }

    public boolean canZoomOut() {
        return bitmapLoaded && getZoom() > 1.01f;
    }

    private void zoomBy(float factor) {
        drawMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
        invalidate();
        notifyZoom();
    }

    /** The user's zoom: the draw matrix's scale over the base matrix's. */
    private float getZoom() {
        // Before layout or without a photo size, baseMatrix is the identity, and this is the draw
        // matrix's scale alone.
        return scaleOf(drawMatrix) / scaleOf(baseMatrix);
    }

    private static float scaleOf(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        // hypot of scaleX and skewY gives the scale even when the matrix is turned. At 90 degrees
        // MSCALE_X is 0 and MSKEW_Y is plus or minus the scale.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    private void notifyZoom() {
        if (zoomListener != null) {
            zoomListener.onZoomChanged();
        }
    }

    private void computeBaseMatrix() {
        baseMatrix.reset();
        int width = getWidth();
        int height = getHeight();
        // Before layout the view size is 0. The base stays the identity until onSizeChanged
        // computes it again.
        if (photoWidth <= 0 || photoHeight <= 0 || width == 0 || height == 0) {
            return;
        }
        // Any other orientation value, including the mirrored ones, is shown unturned.
        int degrees = orientation == 6 ? 90 : orientation == 3 ? 180 : orientation == 8 ? 270 : 0;
        boolean turned = degrees == 90 || degrees == 270;
        float shownWidth = turned ? photoHeight : photoWidth;
        float shownHeight = turned ? photoWidth : photoHeight;
        // For example, a 4000x3000 photo with orientation 6 in a 1080x1920 view is shown as
        // 3000x4000, so scale = min(0.36, 0.48) = 0.36.
        float scale = Math.min(width / shownWidth, height / shownHeight);
        // The order matters: move the photo's centre to the origin, turn about it, scale, then
        // move it to the view's centre.
        baseMatrix.postTranslate(-photoWidth / 2f, -photoHeight / 2f);
        baseMatrix.postRotate(degrees);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate(width / 2f, height / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeBaseMatrix();
        // A new view size drops the user's zoom and move.
        imageMatrix.set(baseMatrix);
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && photoWidth > 0) {
            // The bitmap may be decoded smaller than the file; the matrices are in file pixels.
            canvas.save();
            canvas.concat(drawMatrix);
            // For example, a 4000 px wide file decoded to 1000 px is drawn scaled by 4.
            canvas.scale((float) photoWidth / bitmap.getWidth(), (float) photoHeight / bitmap.getHeight());
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!controlsVisible && hint != null) {
                hint.show();
                hintVisible = true;
                // Removing first makes every touch restart the full 3 seconds instead of hiding at
                // the earlier deadline.
                removeCallbacks(hideHint);
                postDelayed(hideHint, 3000);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // lastX and lastY come from the previous event, which for the first move is the
            // ACTION_DOWN point. Dragging moves the photo even while the control panel is open.
            drawMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            invalidate();
            break;
        }
        lastX = event.getX();
        lastY = event.getY();
        // Returning true for ACTION_DOWN is what keeps the ACTION_MOVE events of the gesture
        // coming.
        return true;
    }
}
