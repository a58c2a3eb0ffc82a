/*
 * Caches a font row's label so FontListAdapter skips repeated view lookups.
 */
package ru.zalritia.android.geocam.logo;

import android.widget.TextView;

final class FontListViewHolder {
	
	TextView label;

	FontListViewHolder() {
	}
}
