/*
 * Holds the five child views of one category row so GeoobjectOptionsAdapter.getView looks them up
 * only once per inflated row.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
    TextView title;
    TextView count;
    CheckBox checkBox;
    ImageView icon;
    ImageView arrow;
}
