/*
 * Holds one app row's icon and label views, stored as its tag.
 */
package ru.zalritia.android.geocam.view;

import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder {

    ImageView icon;
    TextView label;

    AppViewHolder() {
    }
}
