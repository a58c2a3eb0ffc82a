package ru.zalritia.android.geocam.project;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

import ru.zalritia.android.geocam.BitmapLoader;

/**
 * Worker loop: takes requests from the front of the queue one at a time and decodes them outside
 * the lock.
 */
final class LoadWorker implements Runnable {
	final ThumbnailCache loader;
	
	LoadWorker(ThumbnailCache loader) {
		this.loader = loader;
	}
	
	@Override	
	public void run() {
		for (;;) {	
			LoadRequest request;
			synchronized (loader.queue) {
				if (loader.stopped)
					return;
				if (loader.queue.isEmpty()) {
					try {
						// Any wake-up, including stop(), goes back to the stopped check before
						// anything else.
						loader.queue.wait();
					} catch (InterruptedException e) {
						/* Do nothing */
					}	
					continue;
				}
				// First in, first out; the lock is released before the slow decode.
				request = (LoadRequest) loader.queue.remove(0);
			}
			
			// вызываем синхронную загрузку изображения с нужным размером миниатюры
			String path = request.path;
			try {
				// Out of memory or other errors skip both caching and the callback, so that path
				// stays uncached and can be queued again.
				Bitmap bitmap = BitmapLoader.decodeScaledBitmap(path, loader.thumbnailSize);
				if (bitmap != null) 
				    loader.softCache.put(path, new SoftReference(bitmap));
				if (request.callback != null)
					request.callback.onImageLoaded(path, bitmap);
			} catch (OutOfMemoryError e) {
				// если загрузка не удалась по причине нехватки ОЗУ, просто не сохраняем в кэше
			} catch (Exception e) {
				
			}
		}
	}
	
}
