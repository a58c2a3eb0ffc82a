package ru.zalritia.android.geocam;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Opens the serial and licence dialog of the log-in screen while no log-in is stored.
 */
final class LoginButtonListener implements View.OnClickListener {
    private final LogInActivity activity;
    private final SharedPreferences prefs;

    LoginButtonListener(LogInActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public final void onClick(View v) {
        // Once login is stored as true, the button does nothing; a missing key counts as not
        // logged in.
        if (!prefs.getBoolean("login", false)) {
            activity.showDialog(1);
        }
    }
}
