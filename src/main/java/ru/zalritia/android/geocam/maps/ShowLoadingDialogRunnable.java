/*
 * Builds and shows a non-cancelable, indeterminate loading dialog on the UI thread. It stores the
 * dialog in progressDialog for ShowInfoListRunnable to dismiss, then counts down the latch that
 * LoadInfoThread waits on.
 */
package ru.zalritia.android.geocam.maps;

import android.app.ProgressDialog;

import ru.zalritia.android.geocam.StringIds;

final class ShowLoadingDialogRunnable implements Runnable {
    final LoadInfoThread task;

    ShowLoadingDialogRunnable(LoadInfoThread task) {
        this.task = task;
    }

    @Override
    public void run() {
        ProgressDialog dialog = new ProgressDialog(task.activity);
        dialog.setCancelable(false);
        dialog.setMessage(task.activity.getString(StringIds.loadingMessage));
        dialog.setIndeterminate(true);
        dialog.show();
        task.activity.progressDialog = dialog;
        task.activity.latch.countDown();
    }
}
