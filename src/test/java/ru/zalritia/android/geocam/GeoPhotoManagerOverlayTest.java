/*
 * Saves a camera shot with geoobjects and checks that a rendered overlay picture is merged into
 * it. With "save_model" on, `saveImageFile` looks for `render<number>.png` in the cache folder,
 * where number is the photo's number. The render's opaque pixels go into the saved JPEG, its
 * transparent ones leave the shot's grey, and the render file is gone afterwards.
 */
package ru.zalritia.android.geocam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zalritia.android.geocam.cam.CameraActivity;

@RunWith(RobolectricTestRunner.class)
public class GeoPhotoManagerOverlayTest {

	/** A shot with geoobjects gets the camera's rendered overlay merged in through OpenCV where it is opaque. */
	@Test
	public void savedShotTakesTheRenderedOverlayWhereItIsOpaque() throws Exception {
		Context context = App.getContext();
		// the setting that puts the camera's geoobjects into the saved photo
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("save_model", true).commit();
		Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.rgb(128, 128, 128));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);

		Bitmap overlay = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		Paint red = new Paint();
		red.setColor(Color.RED);
		// A red square from (16,12) to (48,36) on a transparent 64x48 picture; its centre,
		// (32,24), is checked below, and (4,4) lies outside it.
		new Canvas(overlay).drawRect(16, 12, 48, 36, red);
		// the shot that the camera saves next; saveImageFile waits until the earlier ones are counted
		int number = CameraActivity.shotCount + 1;
		// The render's name carries the same number given to `photo.number`, which is how the
		// saved shot finds its overlay.
		File rendered = new File(context.getCacheDir(), "render" + number + ".png");
		FileOutputStream out = new FileOutputStream(rendered);
		overlay.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		GeoPhoto photo = new GeoPhoto();
		photo.number = number;
		photo.width = 64;
		photo.height = 48;
		// One geoobject and an orientation are set on the photo, which is what the test heading
		// calls a shot with geoobjects.
		photo.countGeoobjects = 1;
		photo.or = new float[] { 0, 0, 0 };
		File file = new File(context.getFilesDir(), "AAA1.jpg");
		assertTrue(GeoPhotoManager.saveImageFile(file, jpeg.toByteArray(), photo, false, true, false));

		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		int inside = saved.getPixel(32, 24);
		assertTrue(Color.red(inside) > 200 && Color.green(inside) < 60 && Color.blue(inside) < 60);
		int outside = saved.getPixel(4, 4);
		// JPEG compression shifts colours a little, hence the tolerance of 12 around the grey of
		// 128.
		assertTrue(Math.abs(Color.red(outside) - 128) < 12 && Math.abs(Color.blue(outside) - 128) < 12);
		// Saving removes the render file it merged.
		assertFalse(rendered.exists());
	}
}
