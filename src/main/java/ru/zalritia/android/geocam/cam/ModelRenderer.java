package ru.zalritia.android.geocam.cam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;

/**
 * Draws a shot's geoobjects, as the camera view shows them, into a transparent image of the
 * view's size: cache/render<number>.png, which GeoPhotoManager lays over the saved photo.
 * rendered turns true when the image is written.
 */
final class ModelRenderer {
	/**
	 * volatile, so a thread polling for the render sees the change.
	 */
	volatile boolean rendered;

	final void render(int width, int height, GeoPhoto photo, boolean noRotation) {
		rendered = false;
		// Bitmap.createBitmap rejects a zero size, so each side is at least 1 px.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		GeoPhotoManager.drawGeoobjects(photo, new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight(), noRotation);
		File image = new File(App.getContext().getCacheDir(), "render" + photo.number + ".png");
		try {
			FileOutputStream out = new FileOutputStream(image);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// rendered still turns true below, so it marks the end of the attempt and the file may
			// be missing.
			image.delete();
		}
		bitmap.recycle();
		rendered = true;
	}
}
