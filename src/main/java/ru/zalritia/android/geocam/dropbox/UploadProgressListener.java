package ru.zalritia.android.geocam.dropbox;

import com.dropbox.client2.h;

/**
 * Слушатель события прогресса загрузки файла.
 */
final class UploadProgressListener extends h {
    /**
     * Task that receives progress; the listener only forwards byte counts.
     */
    final UploadTask task;

    /**
     * Конструктор
     * 
     * @param task таск
     */
    UploadProgressListener(UploadTask task) {
        this.task = task;
    }

    @Override
    public final void a(long bytes) {
        task.reportProgress(bytes);
    }
}
