package ru.zalritia.android.geocam.project;

/**
 * Объект запроса на загрузку изображения.
 *
 */
final class LoadRequest {
	String path;
	ImageCallback callback;
	
	LoadRequest(String path, ImageCallback callback) {
		this.path = path;
		this.callback = callback;
	}
}
