/*
 * Holds one polygon row's name and detail views, stored as its tag.
 */
package ru.zalritia.android.geocam.view;

import android.widget.TextView;

final class PolygonViewHolder {

    TextView nameView;
    TextView detailView;

    PolygonViewHolder() {
    }
}
