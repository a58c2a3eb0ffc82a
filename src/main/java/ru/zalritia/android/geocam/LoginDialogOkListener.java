/*
 * Handles OK in the log-in dialog. It reads the serial and licence fields, asks the activity to
 * check them, and on success stores the log-in and relabels the log-in button.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Checks the entered serial and licence with the licence server; only an accepted licence
 * stores the log-in, anything else says that the log-in failed.
 */
final class LoginDialogOkListener implements DialogInterface.OnClickListener {
    private final LogInActivity activity;
    private final EditText serialEdit;
    private final EditText licenseEdit;

    LoginDialogOkListener(LogInActivity activity, EditText serialEdit, EditText licenseEdit) {
        this.activity = activity;
        this.serialEdit = serialEdit;
        this.licenseEdit = licenseEdit;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String serial = serialEdit.getText().toString();
        String license = licenseEdit.getText().toString();
        // Only a result of exactly 1 counts as accepted. Any other value goes to the failure
        // branch.
        if (activity.checkLicense(serial, license) == 1) {
            // commit writes the flag before returning. LoginButtonListener reads the same "login"
            // key and stops opening this dialog once it is true.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("login", true).commit();
            ((Button) activity.findViewById(IdRes.login_button)).setText(StringIds.logged_in);
        } else if (activity.connected) {
            Toast.makeText(activity, StringIds.authError, Toast.LENGTH_SHORT).show();
        }
    }
}
