/*
 * Uploads the files named by EXTRA_STREAM with HTTP POST, one at a time on the IntentService
 * worker thread. onHandleIntent needs a "_trace" extra and passes it as a cookie to upload, which
 * streams each file while updating a progress notification and shows a warning for any failure.
 * Every notification uses id 0, so each one replaces the one before. A summary notification
 * appears only when every file uploaded.
 */
package ru.zalritia.android.geocam;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import ru.zalritia.android.geocam.coords.FileUtils;

public class HttpService extends IntentService {

    /**
     * Set in onCreate, which runs before any intent is handled.
     */
    private NotificationManager notificationManager;

    public HttpService() {
        super("http_service");
    }

    /**
     * Builds a custom-layout notification with an empty Intent as its immutable content intent;
     * auto-cancel removes it when tapped.
     */
    private void showNotification(String text, int icon) {
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.icon = icon;
        notification.tickerText = "Upload Service";

        RemoteViews contentView = new RemoteViews(getPackageName(),
                LayoutIds.notification);
        contentView.setImageViewResource(IdRes.notificationIcon, icon);
        contentView.setTextViewText(IdRes.notificationTitle,
                "Upload Service");
        contentView.setTextViewText(IdRes.notificationText, text);

        notification.contentView = contentView;

        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        notification.contentIntent = contentIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, notification);
    }

    /**
     * Returns true only when the server answers 201. The file's last path segment and the optional
     * project name are URL-encoded into the query, and the trace value is sent as the "_trace"
     * cookie.
     */
    private boolean upload(Uri fileUri, String traceCookie, String projectName) {
        String fileName = fileUri.getLastPathSegment();

        URL url = null;
        try {

            String encodedName = null;
            try {
                encodedName = URLEncoder.encode(fileName, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            StringBuilder urlBuilder = new StringBuilder("http://upload-host.example/mobile/upload/");
            urlBuilder.append("?name=").append(encodedName);
            if (projectName != null) {
                String encodedProjectName = projectName;
                try {
                    encodedProjectName = URLEncoder.encode(projectName, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                urlBuilder.append("&prj=").append(encodedProjectName);
            }

            url = new URL(urlBuilder.toString());
        } catch (MalformedURLException e1) {
        }

        // 0 success, 1 connect failed, 2 file not found, 3 send failed,
        // 4 no response, 5 unexpected response code
        HttpURLConnection urlConnection = null;
        // The code starts at 1 and is raised as each stage passes, so whichever value is current
        // when an IOException lands names the failed stage; FileNotFoundException sets 2.
        int failCode = 1;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
        }
        if (urlConnection != null) {
            FileInputStream in = null;
            OutputStream out = null;

            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Cookie", "_trace=" + traceCookie);
            urlConnection.setConnectTimeout(5000);
            try {
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e) {
            }
            urlConnection.setInstanceFollowRedirects(false);
            // Fixed-length streaming sends the file's size as the content length without buffering
            // the body, so the bytes written must match it.
            urlConnection.setFixedLengthStreamingMode(new File(fileUri.getPath()).length());

            try {
                urlConnection.connect();
                showProgressNotification(fileName, 0);
                try {
                    String filePath = fileUri.getPath();
                    long sentBytes = 0;
                    int bytesRead;
                    in = new FileInputStream(filePath);
                    out = urlConnection.getOutputStream();

                    long overallBytes = new File(filePath).length();

                    // Reads in 64 KiB chunks and updates progress after each chunk.
                    byte[] buffer = new byte[65536];

                    failCode = 3;
                    while ((bytesRead = in.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, bytesRead);
                        sentBytes += bytesRead;

                        // E.g. 65536 of 262144 bytes sent gives 25 percent.
                        int percentSent = (int)(sentBytes * 100 / overallBytes);
                        showProgressNotification(fileName, percentSent);
                    }
                } finally {
                    FileUtils.closeQuietly(in);
                    FileUtils.closeQuietly(out);
                }

                failCode = 4;
                // Setting 4 first means an IOException from getResponseCode reports no response;
                // after that, 201 Created gives 0 and any other code gives 5.
                failCode = urlConnection.getResponseCode() == 201 ? 0 : 5;
            } catch (FileNotFoundException e) {
                failCode = 2;
            } catch (IOException e) {
            } finally {
                // Disconnects on every path once a connection object exists.
                urlConnection.disconnect();
            }
        }

        String message;
        // Code 2 and any unlisted value fall to the file-not-found message; code 0 also gets it,
        // but it is never shown.
        switch (failCode) {
            case 1:
                message = getString(StringIds.uploadConnectError);
                break;
            case 3:
                message = getString(StringIds.uploadSendError);
                break;
            case 4:
                message = getString(StringIds.uploadResponseError);
                break;
            case 5:
                message = getString(StringIds.uploadServerRejected);
                break;
            default:
                message = getString(StringIds.uploadFileNotFound);
        }

        if (failCode != 0) {
            showNotification(message, android.R.drawable.stat_sys_warning);
        }
        return failCode == 0;
    }

    private void showProgressNotification(String fileName, int progress) {
        // The icon switches to the upload-done image once progress reaches 100.
        int icon = progress < 100 ? android.R.drawable.stat_sys_upload : android.R.drawable.stat_sys_upload_done;

        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.icon = icon;
        notification.tickerText = getString(StringIds.uploadInProgress);

        RemoteViews contentView = new RemoteViews(getPackageName(),
                LayoutIds.progressNotification);
        contentView.setImageViewResource(IdRes.notificationIcon, icon);
        contentView.setTextViewText(IdRes.notificationTitle, fileName);
        contentView.setProgressBar(IdRes.notificationProgress, 100, progress, false);

        notification.contentView = contentView;

        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        notification.contentIntent = contentIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without the trace extra the intent is ignored.
        String traceCookie = intent.getStringExtra("_trace");
        if (traceCookie != null) {

            int uploadedCount = 0, allCount = 1;
            // A single Uri extra is used when present; otherwise the extra is read as a list of
            // Uris.
            Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            String projectName = intent.getStringExtra("project_name");
            if (fileUri == null) {
                ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // The loop stops at the first failed upload, e.g. with 3 files and the second
                // failing, uploadedCount is 1 and only that file's warning remains.
                allCount = fileUris.size();
                for (Uri uri : fileUris) {
                    if (!upload(uri, traceCookie, projectName))
                        break;
                    uploadedCount++;
                }
            } else
            if (upload(fileUri, traceCookie, projectName)) {
                allCount = 1;
                uploadedCount = 1;
            }

            // An empty list also passes, since 0 >= 0, and shows a summary for zero files.
            if (uploadedCount >= allCount) {
                String allCountText = getResources().getQuantityString(PluralIds.uploadedFiles,
                        allCount,
                        allCount);
                showNotification(allCountText, android.R.drawable.stat_sys_upload_done);
            }
        }
    }
}
