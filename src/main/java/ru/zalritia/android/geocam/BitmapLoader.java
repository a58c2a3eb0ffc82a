/*
 * Decodes an image file at reduced resolution so that its longer side ends up no bigger than
 * maxSize. It reads the bounds first, picks a power-of-two sample size, and reads the EXIF
 * orientation. Then it either scales the longer side down to maxSize or cuts a rotated centre
 * square and scales that to maxSize by maxSize. A null path or a failed decode gives null.
 */
package ru.zalritia.android.geocam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public final class BitmapLoader {

	public static Bitmap decodeScaledBitmap(String imagePath, int maxSize) {
		Bitmap bitmap = null;
		if (imagePath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			
			options.inJustDecodeBounds = false;
			// The sample size comes from the shorter side, e.g. 4000x3000 with maxSize 500 gives
			// 3000/500 = 6; 6 is above 2, so it rounds down to the power of two 4. Values 0 to 2
			// are used as they are, and the decoder treats anything below 1 as 1.
			int sampleSize = Math.min(options.outWidth, options.outHeight) / maxSize;
			if (sampleSize > 2)
			{
				options.inSampleSize = (int) Math.pow(2, Math.floor(Math.log(sampleSize) / Math.log(2)));
			}
			else
			{
				options.inSampleSize = sampleSize;
			}
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			
			// When the EXIF data cannot be read, orientation stays undefined and no rotation is
			// added.
			int orientation = ExifInterface.ORIENTATION_UNDEFINED;
			try {
				ExifInterface exif = new ExifInterface(imagePath);
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (bitmap == null)
			{
				bitmap = null;
			}
			else
			{
				Matrix transform = new Matrix();

				int imageWidth = bitmap.getWidth();
				int imageHeight = bitmap.getHeight();

				
				// The rotation is applied only in the square-crop branch below; a bitmap that is
				// only scaled, or returned as decoded, keeps its stored orientation.
				switch (orientation) 
				{
				    case ExifInterface.ORIENTATION_ROTATE_90: transform.preRotate(90); break;
				    case ExifInterface.ORIENTATION_ROTATE_180: transform.preRotate(180); break;
				    case ExifInterface.ORIENTATION_ROTATE_270: transform.preRotate(270); break;
				    case ExifInterface.ORIENTATION_NORMAL: break;
				}
				
				int largestSize;
				int smallSize;
				if (imageWidth > imageHeight)
				{
					largestSize = imageWidth;
					smallSize = imageHeight;
				}
				else
				{
					largestSize = imageHeight;
					smallSize = imageWidth;
				}
				
				// A bitmap whose longer side already fits within maxSize is returned as decoded.
				if (largestSize > maxSize)
				{
					Bitmap temp;
					if (smallSize < maxSize)
					{
						// With only the longer side too big, it is scaled to maxSize with the
						// aspect ratio kept, e.g. 1000x400 with maxSize 500 gives
						// round(400*500/1000) = 200, so 500x200.
						int newSmallSize = Math.round(
								(float) smallSize * maxSize / largestSize);
						if (largestSize == imageWidth)
						{
							temp = Bitmap.createScaledBitmap(bitmap, maxSize, newSmallSize, true);
						}
						else
						{
							temp = Bitmap.createScaledBitmap(bitmap, newSmallSize, maxSize, true);
						}
						bitmap.recycle();
						bitmap = temp;
					}
					else
					{
						// With both sides at least maxSize, the centred square of the shorter side
						// is cut out, e.g. 1500x1000 gives x0 = 250 and y0 = 0 for a 1000x1000
						// square, which is then scaled to 500x500 when maxSize is 500.
						int x0 = (imageWidth - smallSize) / 2;
						int y0 = (imageHeight - smallSize) / 2;
						temp = Bitmap.createBitmap(bitmap, x0, y0, smallSize, smallSize, transform, true);
						// createBitmap and createScaledBitmap may return their source unchanged,
						// so a source bitmap is recycled only when a different object came back.
						if (bitmap != temp)
						{
							bitmap.recycle();
						}
						bitmap = Bitmap.createScaledBitmap(temp, maxSize, maxSize, true);
						if (bitmap != temp)
						{
							temp.recycle();
						}
					}
				}
			}
		}
		return	bitmap;
	}
}
