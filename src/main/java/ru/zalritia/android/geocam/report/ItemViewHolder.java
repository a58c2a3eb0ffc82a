/*
 * Caches a form row's label, icon and badge views as the row's tag.
 */
package ru.zalritia.android.geocam.report;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
	TextView label;
	ImageView icon;
	ImageView badge;
}
