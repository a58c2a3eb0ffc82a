/*
 * Views of one report row, kept in the row's tag by newView so bindView skips lookups.
 */
package ru.zalritia.android.geocam.project;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ReportItemHolder {
	ImageView thumbnail;
	TextView title;
	TextView subtitle; 
	CheckBox checkBox;
}
