/*
 * Caches a list row's label and thumbnail views in the row's tag, so recycled rows need no
 * repeated lookups.
 */
package ru.zalritia.android.geocam.logo;

import android.widget.CheckedTextView;
import android.widget.ImageView;

final class ViewHolder {
    CheckedTextView label;
    ImageView thumbnail;

    ViewHolder() {
    }
}
