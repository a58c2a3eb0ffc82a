package ru.zalritia.android.geocam.project;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Класс загрузки и кэширования миниатюр изображений.
 * Класс выполнен в виде синглтона.
 */
public final class ThumbnailCache {

	/**
	 * One instance for the whole process, built from the first caller's Resources.
	 */
	private static ThumbnailCache instance;
	
	/**
	 * Кэш с мягкими ссылками
	 */
	HashMap softCache = new HashMap();
	/**
	 * Кэш с жесткими ссылками
	 */
	private HashMap strongCache = new HashMap();
	/**
	 * Null means no worker is running; enqueue starts a new one.
	 */
	private Thread loaderThread;
	/**
	 * Worker told to end by stop(); enqueue waits for it before clearing the flag.
	 */
	private Thread stoppedThread;
	/**
	 * Очередь элементов для последовательной загрузки в рабочем потоке
	 */
	final ArrayList queue = new ArrayList();
	/**
	 * Read and written only under the queue lock; the worker exits when it sees true.
	 */
	boolean stopped;
	protected int thumbnailSize;
	
	/** Получить экземпляр класса; создается при первом обращении.
	 * @param res глобальный объект ресурсов
	 * */
	public static synchronized ThumbnailCache getInstance(Resources res) {
		if (instance == null)
			instance = new ThumbnailCache(res);
		return instance;
	}
	
	private ThumbnailCache(Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		// Для четкости отображения размер задается исходя из установленной плотности экрана
		thumbnailSize = (int) (90 * metrics.density);
	}
	
	/**
	 * The strong cache holds placeholders and is checked first; the soft cache holds decoded
	 * thumbnails the collector may free.
	 */
	public Bitmap getCachedBitmap(String key) {
		Bitmap bitmap = (Bitmap) strongCache.get(key); 
		if (bitmap == null) {
			SoftReference ref = (SoftReference) softCache.get(key);
			if (ref != null)
				bitmap = (Bitmap) ref.get();
		}
		return bitmap;
	}
	
	/**
	 * Очистить кэш и "очередь" элементов для загрузки
	 */
	public void clearAll() {
		// The soft cache is kept, so thumbnails decoded earlier can still be shown while memory
		// lasts.
		synchronized (queue) {
			queue.clear();
			strongCache.clear();
		}
	}
	
	public void cacheBitmap(String path, Bitmap bitmap) {
		strongCache.put(path, bitmap);
	}
	
	public void enqueue(String path, ImageCallback callback) {
		// Both checks run without a lock, so they only behave as intended when called from one
		// thread.
		if (loaderThread == null) {
			if (loaderThread == null) {
				if (stoppedThread != null) {
					// The previous worker must see the flag set before it is cleared.
					try {
						stoppedThread.join();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					stoppedThread = null;
				}
				stopped = false;

				LoadWorker worker = new LoadWorker(this);
				Thread thread = new Thread(worker);
				thread.setName("image-loader");
				loaderThread = thread;
				thread.start();
			}
		}
		
		synchronized (queue) {
			LoadRequest request = new LoadRequest(path, callback);
			queue.add(request);
			// Wakes the worker if it is waiting on an empty queue.
			queue.notifyAll();
		}
	}
	
	/**
	 * Returns the cached bitmap, or null after queueing a load whose callback will fire later.
	 */
	public Bitmap loadBitmap(String path, ImageCallback callback) {
		Bitmap bitmap = getCachedBitmap(path);
		if (bitmap == null) // если изображения нет в кэше - ставим загрузку в очередь
			enqueue(path, callback);
		return bitmap;
	}

	/**
	 * Очистить "очередь" элементов для загрузки
	 */
	public void cancelPending() {
		synchronized (queue) {
			queue.clear();
		}
	}

	/**
	 * The worker ends at its next check; a decode already running still finishes and calls back.
	 */
	public void stop() {
        synchronized (queue) {
            stopped = true;
            // sends the notification to interrupt the waiting in the loop
            queue.notifyAll();
        }
        if (loaderThread != null)
            stoppedThread = loaderThread;
        loaderThread = null;		
	}
	
}
