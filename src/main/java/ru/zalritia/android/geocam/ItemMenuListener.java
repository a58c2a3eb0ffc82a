/*
 * Dispatches a choice from a project's item menu. menuItems maps each shown row to an action code,
 * and the switch runs that action on the project the gallery remembers in lastId and lastPosition.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;

import ru.zalritia.android.geocam.attribute.GroupTagsGalleryTab;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.maps.MapsGalleryActivity;

final class ItemMenuListener implements DialogInterface.OnClickListener {
	final ProjectGallery gallery;
	/**
	 * Integer action codes indexed by the clicked row position, in display order.
	 */
	private final ArrayList menuItems;

	ItemMenuListener(final ProjectGallery gallery,
			final ArrayList menuItems) {
		this.gallery = gallery;
		this.menuItems = menuItems;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		Intent intent;
		// Codes without a case fall to default and leave the dialog open.
		switch ((Integer) menuItems.get(which)) {
		case 4:
			gallery.openProject(gallery.lastId);
			dialog.cancel();
			break;
		case 6:
			dialog.cancel();
			gallery.showDialog(1);
			break;
		case 12:
			dialog.cancel();
			// deleteItems takes an array of positions; this passes only the remembered one.
			final int [] allProj = {gallery.lastPosition};
			gallery.deleteItems(allProj);
			break;
		case 14:
			// While autoDistribute is set this choice does nothing, not even close the dialog.
			if (!gallery.autoDistribute) {
				ProjectStore.getInstance().setActiveProject(gallery.lastId);
				dialog.cancel();
			}
			break;
		case 15:
			dialog.cancel();
			gallery.showDialog(3);
			break;
		case 16:
			dialog.cancel();
			// Column 1 of the adapter's cursor row at lastPosition is read as the project name;
			// cases 17, 18 and 19 read it the same way.
			final String projectName = ((Cursor) gallery.adapter.getItem(gallery.lastPosition)).getString(1);
			gallery.sendMMS(projectName);
			break;
		case 17:
			dialog.cancel();
			// Cases 17 and 18 start a pick-mode activity with the name in the project_name extra.
			intent = new Intent(gallery, GroupTagsGalleryTab.class);
			intent.setAction(Intent.ACTION_PICK);
			intent.putExtra("project_name", ((Cursor) gallery.adapter.getItem(gallery.lastPosition)).getString(1));
			gallery.startActivity(intent);
			break;
		case 18:				
			dialog.cancel();
			intent = new Intent(gallery, MapsGalleryActivity.class);
			intent.setAction(Intent.ACTION_PICK);
			intent.putExtra("project_name", ((Cursor) gallery.adapter.getItem(gallery.lastPosition)).getString(1));
			gallery.startActivity(intent);
			break;
		case 19:
			dialog.cancel();
			gallery.exportProjectToCsv(((Cursor) gallery.adapter.getItem(gallery.lastPosition)).getString(1));
			break;
		default:
			break;
		}
	}
}
