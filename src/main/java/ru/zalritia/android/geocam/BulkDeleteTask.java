/*
 * Holds one logo list row's image and checked label views, kept as the row view's tag.
 */
package ru.zalritia.android.geocam;

import android.widget.CheckedTextView;
import android.widget.ImageView;

final class BulkDeleteTask {
	final LogoListAdapter adapter;

	BulkDeleteTask(final LogoListAdapter pref) {
		adapter = pref;
	}
	
	ImageView image;
	CheckedTextView label;
}
