package ru.zalritia.android.geocam;

import android.content.DialogInterface;

/**
 * Closes the serial and licence dialog without a check.
 */
final class LoginDialogCancelListener implements DialogInterface.OnClickListener {
    private final LogInActivity activity;

    LoginDialogCancelListener(LogInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dialog id 1 must match the id LoginButtonListener passes to showDialog.
        activity.dismissDialog(1);
    }
}
