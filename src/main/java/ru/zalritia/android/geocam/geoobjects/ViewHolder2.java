/*
 * Row views looked up once per inflated list row and kept as its tag, so recycled rows skip
 * findViewById.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder2 {
	ImageView icon;
	TextView title;
	TextView subtitle;
	CheckBox checkBox;
}
