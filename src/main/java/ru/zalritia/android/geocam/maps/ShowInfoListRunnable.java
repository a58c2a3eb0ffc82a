/*
 * Runs on the UI thread after LoadInfoThread has computed the levels and their sizes. It dismisses
 * the progressDialog that ShowLoadingDialogRunnable stored, then shows the info dialog built from
 * both lists.
 */
package ru.zalritia.android.geocam.maps;

import java.util.ArrayList;

final class ShowInfoListRunnable implements Runnable {
    final LoadInfoThread task;
    private final ArrayList list;
    private final ArrayList resultList;

    ShowInfoListRunnable(LoadInfoThread task, ArrayList list, ArrayList resultList) {
        this.task = task;
        this.list = list;
        this.resultList = resultList;
    }

    @Override
    public void run() {
        task.activity.progressDialog.dismiss();
        task.activity.createInfoDialog(task.activity.info, list, resultList).show();
    }
}
