package ru.zalritia.android.geocam.coords;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

/**
 * Вспомогательные функции для работы с изображениями и их подготовки.
 */
public final class ImageUtils {

    /**
     * Прочитать объект Bitmap из файла, подготовив необходимый уровень уменьшения.
     * 
     */
    public static Bitmap decodeScaled(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // Without a positive target size the image is decoded at full resolution.
        if(width > 0 && height > 0) {
            int[] bounds = readImageSize(path);
            int reqWidth = bounds[0];
            int reqHeight = bounds[1];
            // The smaller ratio keeps both sides at least as large as requested, e.g. 4000x3000
            // for 1000x1000 gives min(4,3) = 3. BitmapFactory rounds this to a power of two, and
            // values below 1 mean no reduction.
            opts.inSampleSize = Math.min(reqWidth/width, reqHeight/height);
        }
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Сохранить изображение в файл.
     */
    public static boolean saveJpeg(Bitmap bitmap, File file, int jpegQuality) {
        boolean result = false;
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            BufferedOutputStream bufferedOutput = new BufferedOutputStream(os, 16384);
            // The buffer is flushed explicitly before the file stream is closed in finally; the
            // result is true only if compress succeeds and the flush completes.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, bufferedOutput);
            bufferedOutput.flush();
            result = compressed;
        }
        catch(IOException e) {
            // A failure to open or write the file is caught; the method then returns false.
            Log.w("GeoCam", e.getMessage());
            // не удалось сохранить изображение
        }
        finally {
            FileUtils.closeQuietly(os);
        }
        return result;
    }

    /**
     * Вычислить размеры изображения, не читая его содержимое.
     * 
     */
    public static int[] readImageSize(String filename) {
        int[] size = new int[2];
        if(filename != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the dimensions are filled in; no pixel memory is allocated. Unreadable files
            // leave outWidth and outHeight at -1.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, opts);
            size[0] = opts.outWidth;
            size[1] = opts.outHeight;
        }
        return size;
    }
}
