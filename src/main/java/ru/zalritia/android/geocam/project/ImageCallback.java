package ru.zalritia.android.geocam.project;

import android.graphics.Bitmap;

/**
 * Called by the worker for each finished request; bitmap is null when the decode returned nothing.
 */
public interface ImageCallback {
	/**
	 * Отправляется с рабочего потока.
	 * @param file путь к файлу изображения
	 * @param bitmap загруженное изображение
	 */
	void onImageLoaded(String file, Bitmap bitmap);
}
