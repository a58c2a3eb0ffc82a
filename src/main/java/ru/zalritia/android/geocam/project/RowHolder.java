/*
 * Plain holder for the text, image and checkbox views of one project row, with no behaviour of its
 * own.
 */
package ru.zalritia.android.geocam.project;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one project row.
 */
final class RowHolder {
	TextView name;
	TextView date;
	TextView description;
	TextView info;
	ImageView icon;
	ImageView thumbnail;
	CheckBox check;
}
