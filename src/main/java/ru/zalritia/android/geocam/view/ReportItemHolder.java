/*
 * Caches the image and title views of one report list row.
 */
package ru.zalritia.android.geocam.view;

import android.widget.ImageView;
import android.widget.TextView;

final class ReportItemHolder {
    ImageView imageView;
    TextView titleView;

    ReportItemHolder() {
    }
}
