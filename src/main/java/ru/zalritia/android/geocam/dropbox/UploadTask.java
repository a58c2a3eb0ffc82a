/*
 * Uploads one local file to a Dropbox folder as an AsyncTask and shows its progress and outcome in
 * a notification. doInBackground runs upload, whose library call reports sent bytes through
 * UploadProgressListener to reportProgress. publishProgress hands those counts to onProgressUpdate
 * on the UI thread, which redraws a progress notification. onPostExecute then replaces it with a
 * done or error notification, using the message that upload left when it failed.
 */
package ru.zalritia.android.geocam.dropbox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.dropbox.client2.a.d_2;
import com.dropbox.client2.a.e;
import com.dropbox.client2.a.i;
import com.dropbox.client2.g;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;

/**
 * Загрузка во внешнее хранилище (Dropbox) происходит в таске,
 * показывающем нотификацию.
 */
public final class UploadTask extends AsyncTask {
    /**
     * Контекст приложения.
     */
    private Context context;

    /**
     * Сессия Dropbox.
     */
    private com.dropbox.client2.a_2 session;

    /**
     * Каталог на сервере.
     */
    private String remotePath;

    /**
     * Файл, который будет загружаться.
     */
    private File file;

    /**
     * Set by upload only on failure; onPostExecute shows it instead of the done text.
     */
    private String message;

    /**
     * Read once in the constructor and used as the denominator for the percentage.
     */
    private long fileSize;

    private NotificationManager notificationManager;

    /**
     * Assigned in upload and kept in this field after the call returns.
     */
    private g uploader;

    /**
     * Конструктор.
     *
     * @param context  контекст
     * @param session  сессия
     * @param path     путь к каталогу на удаленном сервере
     * @param file     загружаемый файл
     */
    public UploadTask(Context context, com.dropbox.client2.a_2 session, String path, File file) {
        // The application context avoids holding on to the caller's context, which may be an
        // activity, for the life of the task.
        this.context = context.getApplicationContext();
        this.fileSize = file.length();
        this.session = session;
        this.remotePath = path;
        this.file = file;
        this.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Отправляет файл на удаленный сервер.
     */
    private Boolean upload() {
        try {
            FileInputStream fis = new FileInputStream(file);
            String fileName = file.getName();
            // remotePath is expected to end with a slash, as startUpload builds it:
            // "/GeoCam/Park/reports/" plus "photo.jpg".
            String path = remotePath + fileName;
            uploader = this.session.a(path, fis, file.length(), new UploadProgressListener(this));

            // True is returned only when the uploader exists and a() returns without throwing; a
            // null uploader falls through to false with message unchanged.
            if (uploader != null) {
                uploader.a();
                return true;
            }
        } catch (i e) {
            message = "This app wasn't authenticated properly.";
        } catch (com.dropbox.client2.a.b_2 e) {
            message = "This file is too big to upload";
        } catch (e e) {
            message = "Upload canceled";
        } catch (com.dropbox.client2.a.g e) {
            if (e.b != 401 && e.b != 403 && e.b != 404) {
                int statusCode = e.b;
            }
            // The text comes from e.a.b, or from e.a.a when that is null.
            message = e.a.b;
            if (message == null) {
                message = e.a.a;
            }

        } catch (com.dropbox.client2.a.c_2 e) {
            message = "Network error.  Try again.";
        } catch (d_2 e) {
            message = "Dropbox error.  Try again.";
        } catch (com.dropbox.client2.a.a_2 e) {
            message = "Unknown error.  Try again.";
        } catch (FileNotFoundException e) {
        }
        // Every caught exception ends here. A missing local file sets no message, so message keeps
        // its earlier value.
        return false;
    }

    /**
     * Передаёт прогресс загрузки в UI-поток.
     */
    final void reportProgress(long bytes) {
        // Called on the upload thread by UploadProgressListener; publishProgress queues the value
        // for onProgressUpdate on the UI thread.
        publishProgress(new Long[]{bytes});
    }

    /**
     * Создает и показывает нотификацию.
     */
    private void showNotification(String text, int iconResId) {
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.icon = iconResId;
        notification.tickerText = "Dropbox";

        RemoteViews notificationView = new RemoteViews(context.getPackageName(), LayoutIds.notification);
        notificationView.setImageViewResource(ViewIds.notification_icon, iconResId);
        notificationView.setTextViewText(ViewIds.notification_title, "Dropbox");
        notificationView.setTextViewText(ViewIds.notification_text, text);

        notification.contentView = notificationView;
        Context appContext = App.getContext();
        Intent notificationIntent = new Intent();
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions. The empty
        // intent gives the notification a content intent without naming a target.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = contentIntent;
        // Tapping the notification dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Uses the same id 0 as the progress notification, so the result replaces the progress bar
        // rather than adding a second entry.
        notificationManager.notify(0, notification);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return upload();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns the Boolean from upload, so this cast holds.
        boolean status = (Boolean) result;
        if (status) {
            String text = file.getName() + " "
                    + App.getContext().getResources().getString(StringIds.upload_done);
            showNotification(text, android.R.drawable.stat_sys_upload_done);
        } else {
            showNotification(message, android.R.drawable.stat_sys_warning);
        }
    }

    @Override
    protected final void onProgressUpdate(Object... progress) {
        long bytes = ((Long[]) progress)[0];
        // Adding 0.5 before truncation rounds to the nearest percent. For example, 2 of 3 bytes
        // gives 66.67 + 0.5, shown as 67, while 1 of 3 gives 33.83, shown as 33.
        int percent = (int) (100.0 * (double) bytes / fileSize + 0.5);

        final String title = file.getName();

        int iconResId;
        // At 100 percent the icon switches to the done icon even before onPostExecute runs.
        if (percent < 100) {
            iconResId = android.R.drawable.stat_sys_upload;
        } else {
            iconResId = android.R.drawable.stat_sys_upload_done;
        }

        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.icon = iconResId;
        notification.tickerText =
                context.getResources().getString(StringIds.uploading);

        RemoteViews notificationView = new RemoteViews(context.getPackageName(),
                LayoutIds.progress_notification);
        notificationView.setImageViewResource(ViewIds.notification_icon, iconResId);
        notificationView.setTextViewText(ViewIds.notification_title, title);
        // прогресс загрузки в процентах
        notificationView.setProgressBar(ViewIds.notification_progress, 100, percent, false);

        notification.contentView = notificationView;
        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(App.getContext(), 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = contentIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Each progress call builds a fresh notification under id 0, replacing the previous one.
        notificationManager.notify(0, notification);
    }
}
