/*
 * Click listener that opens a mail composer through an ACTION_SEND chooser. The message has a
 * fixed recipient, a subject from resources and an empty body.
 */
package ru.zalritia.android.geocam.cam;

import android.content.Intent;
import android.view.View;

import ru.zalritia.android.geocam.StringIds;

final class SendEmailListener
		implements View.OnClickListener {
    final CameraActivity activity;

    SendEmailListener(CameraActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // EXTRA_EMAIL expects a String array, even for a single address.
        String[] recipients = {"info@vendor.example"};
        Intent intent = new Intent("android.intent.action.SEND");
        // The text/plain type limits the chooser to apps that accept plain text, such as mail
        // clients.
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.EMAIL", recipients);
        intent.putExtra("android.intent.extra.SUBJECT",
                this.activity.getString(StringIds.emailSubject));
        intent.putExtra("android.intent.extra.TEXT", "");
        // createChooser lets the user pick which app sends the message, under a localized title.
        this.activity.startActivity(Intent.createChooser(intent,
                this.activity.getString(StringIds.emailChooserTitle)));
    }
}
