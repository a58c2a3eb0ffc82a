/*
 * Opens the logo picker, a dialog whose rows come from LogoListAdapter over the current logo file
 * list, with a hint header view. The same list instance goes to LogoPickConfirmListener, so a
 * tapped position maps back to the file name that was shown.
 */
package ru.zalritia.android.geocam.logo;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;

final class LogoPickClickListener implements View.OnClickListener {
    final LogoEditActivity activity;

    LogoPickClickListener(LogoEditActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this.activity.context);
        ArrayList str = LogoEditActivity.listLogoFiles();
        adb.setAdapter(new LogoListAdapter(this.activity.context, str), new LogoPickConfirmListener(this, str));
        View dialogView = LayoutInflater.from(this.activity.context).inflate(LayoutIds.logoPickDialog, null);
        ((TextView) dialogView.findViewById(IdRes.hint)).setText(this.activity.getString(StringIds.logoPickHint).split("\n")[0]);
        adb.setView(dialogView);
        adb.show();
    }
}
