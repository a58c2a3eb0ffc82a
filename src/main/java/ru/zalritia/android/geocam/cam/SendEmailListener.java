package ru.zalritia.android.geocam.cam;

import android.content.Intent;
import android.view.View;

import ru.zalritia.android.geocam.StringIds;

/**
 * Opens a chooser for a plain-text email with a preset recipient and subject and an empty body.
 */
final class SendEmailListener
		implements View.OnClickListener {
    final CameraActivity activity;

    SendEmailListener(CameraActivity paramCameraActivity) {
        this.activity = paramCameraActivity;
    }

    public final void onClick(View paramView) {
        String[] arrayOfString = {"info@vendor.example"};
        Intent localIntent = new Intent("android.intent.action.SEND");
        localIntent.setType("text/plain");
        localIntent.putExtra("android.intent.extra.EMAIL", arrayOfString);
        localIntent.putExtra("android.intent.extra.SUBJECT",
                this.activity.getString(StringIds.emailSubject));
        localIntent.putExtra("android.intent.extra.TEXT", "");
        this.activity.startActivity(Intent.createChooser(localIntent,
                this.activity.getString(StringIds.emailChooserTitle)));
    }
}
