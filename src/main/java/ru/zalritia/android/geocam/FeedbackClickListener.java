/*
 * On a tap on its preference, builds an ACTION_SEND plain-text mail with a fixed recipient and a
 * subject from resources, then starts it through a chooser from the settings activity.
 */
package ru.zalritia.android.geocam;

import android.content.Intent;
import android.content.res.Resources;
import android.preference.Preference;

/**
 * Opens a chooser for a plain-text feedback email, like the camera's info dialog does.
 */
final class FeedbackClickListener implements Preference.OnPreferenceClickListener {
    final AppSettings settings;
    private final Resources resources;

    FeedbackClickListener(AppSettings settings, Resources resources) {
        this.settings = settings;
        this.resources = resources;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The text/plain type limits the chooser to apps that take plain text.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"info@vendor.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(StringIds.emailSubject));
        // The body starts empty, so the user types the message in the mail app.
        intent.putExtra(Intent.EXTRA_TEXT, "");
        settings.startActivity(Intent.createChooser(intent, resources.getString(StringIds.emailChooserTitle)));
        // Returning true tells the preference framework the click was handled.
        return true;
    }
}
