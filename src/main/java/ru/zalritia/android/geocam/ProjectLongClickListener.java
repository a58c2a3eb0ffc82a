/*
 * A long click opens the gallery's item menu for that position and id; returning false reports the
 * event as not consumed.
 */
package ru.zalritia.android.geocam;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles item long clicks
 */
final class ProjectLongClickListener implements AdapterView.OnItemLongClickListener {
	final ProjectGallery gallery;
	
	ProjectLongClickListener(final ProjectGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> adapter, final View view,
			final int position, final long id) {
		gallery.showItemMenu(position, id);
		return false;
	}
}
