/*
 * Views of one grid cell, kept in its tag so getView skips lookups.
 */
package ru.zalritia.android.geocam.project;

import android.widget.CheckBox;
import android.widget.ImageView;

final class ThumbnailHolder {
	ImageView image;
	CheckBox checkBox;
}
