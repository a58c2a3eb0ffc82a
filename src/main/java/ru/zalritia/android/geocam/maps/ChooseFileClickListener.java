/*
 * Opens FileViewerActivity when the view is clicked. It passes the activity's current mode as the
 * "int" extra and asks for a result under ImportMapActivity's shared dialogCounter request code.
 */
package ru.zalritia.android.geocam.maps;

import android.content.Intent;
import android.view.View;

final class ChooseFileClickListener implements View.OnClickListener {
    final ImportMapActivity activity;

    ChooseFileClickListener(ImportMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(activity, FileViewerActivity.class);
        i.putExtra("int", activity.mode);
        activity.startActivityForResult(i, ImportMapActivity.dialogCounter);
    }
}
