/*
 * Links the app to a Dropbox account and uploads a file there. onCreate reads the request from
 * intent extras and builds the session through createApiSession, which loads any key and secret
 * saved in default preferences. It then either uploads at once through syncFile or starts
 * authentication. onResume finishes authentication and saves the new key and secret, then either
 * uploads or records the account name and creates the base folder. prefs must be set before
 * createApiSession runs, and session must be built before any other method uses it.
 */
package ru.zalritia.android.geocam.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dropbox.client2.c.k;
import com.dropbox.client2.c.l;

import java.io.File;

import ru.zalritia.android.geocam.App;

/**
 * Экран авторизации в Dropbox и синхронизации.
 */
public class DropboxActivity extends Activity {
    /**
     * Local file to upload, taken from the "string" extra; in upload mode a null value makes
     * onCreate close the screen.
     */
    String filePath;
    String projectName;
    SharedPreferences prefs;
    /**
     * True when the "bool" extra asks for an upload rather than plain linking.
     */
    boolean uploadMode;
    /**
     * Written only by createApiSession: true when both key and secret were found in preferences.
     */
    boolean linked;
    com.dropbox.client2.a_2 session;
    /**
     * Taken from the "int" extra, -1 when absent; startUpload maps 1 and 2 to subfolders.
     */
    int reportType;

    /**
     * Стартует процесс авторизации.
     */
    final void startAuthentication() {
        // Needs session to be built first; onCreate calls this only after that.
        com.dropbox.client2.android.a_2 androidAuthSession = (com.dropbox.client2.android.a_2) session.a();
        androidAuthSession.a(DropboxActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        filePath = intent.getStringExtra("string");
        projectName = intent.getStringExtra("project_name");
        uploadMode = intent.getBooleanExtra("bool", false);
        reportType = intent.getIntExtra("int", -1);

        if (uploadMode && filePath == null) {
            finish();
            return;
        }

        // Must come before createApiSession, which reads the stored key and secret from these
        // preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        com.dropbox.client2.android.a_2 androidAuthSession = createApiSession();
        session = new com.dropbox.client2.a_2(androidAuthSession);

        // Upload mode with a stored token skips authentication and uploads at once, off the UI
        // thread.
        if (uploadMode) {
            if (linked) {
                syncFile(filePath, projectName, reportType);
                return;
            }
        } else {
            if (linked) {
                // Plain linking with a stored key: c() is called on the session and both stored
                // values are cleared, so the authentication that follows starts over and onResume
                // saves a fresh pair.
                com.dropbox.client2.android.a_2 androidAuthSession2 = (com.dropbox.client2.android.a_2) session.a();
                androidAuthSession2.c();
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("ACCESS_KEY", null);
                edit.putString("ACCESS_SECRET", null);
                edit.commit();
            }
        }
        startAuthentication();
    }

    /**
     * Инициализирует сессию API.
     */
    final com.dropbox.client2.android.a_2 createApiSession() {
        final l appKeyPair = new l("YOUR_APP_KEY", "YOUR_APP_SECRET");

        // Load up the access token if we have one already.
        final String key = prefs.getString("ACCESS_KEY", null);
        final String secret = prefs.getString("ACCESS_SECRET", null);
        // Both values must be present; with only one of them the session is built without stored
        // values and linked becomes false.
        String[] stored = null;
        if (key != null && secret != null) {
            stored = new String[2];
            stored[0] = key;
            stored[1] = secret;
        }

        com.dropbox.client2.android.a_2 session;
        if (stored != null) {
            k accessToken = new k(stored[0], stored[1]);
            session = new com.dropbox.client2.android.a_2(appKeyPair, App.dropboxAccessType, accessToken);
            linked = true;
        } else {
            session = new com.dropbox.client2.android.a_2(appKeyPair, App.dropboxAccessType);
            linked = false;
        }

        return session;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Kept in a final local so the anonymous thread below can capture it.
        final com.dropbox.client2.a_2 session = this.session;
        session.a();
        // The rest runs only when this static check passes, so returning to the screen without it
        // changes nothing.
        if (com.dropbox.client2.android.a_2.a()) {
            try {
                // complete the auth
                com.dropbox.client2.android.a_2 androidAuthSession = (com.dropbox.client2.android.a_2) session.a();
                // If b() throws IllegalStateException, nothing is stored and the catch below only
                // logs it.
                androidAuthSession.b();

                // Store it locally in our app for later use
                k tokens = ((com.dropbox.client2.android.a_2) session.a()).e();
                String accessKey = tokens.a;
                String accessSecret = tokens.b;
                // These are the keys createApiSession reads, so the next start finds linked true
                // and skips authentication.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("ACCESS_KEY", accessKey);
                edit.putString("ACCESS_SECRET", accessSecret);
                edit.commit();

                // In upload mode the upload starts right after linking; otherwise the account name
                // is saved and the screen closes. Both network steps run off the UI thread.
                if (uploadMode) {
                    syncFile(filePath, projectName, reportType);
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // A failure only loses the account name and does not stop the
                                // folder step.
                                final com.dropbox.client2.b_2 accountInfo = session.b();
                                SharedPreferences.Editor dropboxEdit = prefs.edit();
                                dropboxEdit.putString("dropbox_name", accountInfo.b);
                                dropboxEdit.commit();
                            } catch (com.dropbox.client2.a.a_2 e) {
                                e.printStackTrace();
                            }
                            // create basic directory
                            createFolderIfMissing("/GeoCam/");
                        }
                    }.start();

                    // Runs right away without waiting for the thread, which keeps its own
                    // references to prefs and session.
                    finish();
                }
            } catch (IllegalStateException e) {
                Log.v("DbAuthLog", "Error authenticating", e);
            }
        }
    }

    /**
     * Запускает таск по пересылке файла в Dropbox.
     */
    final void startUpload() {

        StringBuilder sb = new StringBuilder();
        // Example: project "Park" with reportType 2 gives "/GeoCam/Park/reports/". Any type other
        // than 1 or 2 uses the project folder itself, and a null projectName is appended as the
        // text "null". The trailing slash matters because UploadTask appends the file name
        // directly.
        sb.append("/GeoCam/").append(projectName).append("/");
        switch (reportType) {
            case 1:
                sb.append("geophotos/");
                break;
            case 2:
                sb.append("reports/");
                break;
        }
        String remotePath = sb.toString();

        createFolderIfMissing(remotePath);

        // копирование на сервер происходит в таске
        UploadTask uploadTask = new UploadTask(App.getContext(), session, remotePath, new File(filePath));
        uploadTask.execute();
    }


    /**
     * Создаёт директорию в Dropbox, если таковой нет.
     */
    private void createFolderIfMissing(String dir) {
        boolean exists = false;
        try {
            // Any library exception here is treated as the folder being absent, so the create call
            // below is tried. A failure of that call is only printed, and startUpload still goes
            // on to the upload.
            if (this.session.a(dir).d)
                exists = true;
        } catch (com.dropbox.client2.a.a_2 e) {
            // do nothing
        }

        if (!exists) {
            try {
                this.session.b(dir);
            } catch (com.dropbox.client2.a.a_2 e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Запускает в отдельном потоке загрузку файла в Dropbox,
     * при необходимости с авторизацией.
     */
    public final void syncFile(String filePath, String projectName, int reportType) {
        // The thread sets this object's fields, then either starts the screen by intent when no
        // stored key exists or calls startUpload.
        new DropboxSyncThread(this, filePath, projectName, reportType).start();
    }
}
