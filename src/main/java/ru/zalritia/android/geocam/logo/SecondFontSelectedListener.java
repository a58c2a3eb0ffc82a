/*
 * Stores the chosen font as the second text slot's font file and re-renders through saveLogo. On
 * success it reloads the preview from the JPEG that saveLogo wrote.
 */
package ru.zalritia.android.geocam.logo;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;

final class SecondFontSelectedListener implements AdapterView.OnItemSelectedListener {
	private final ArrayList fontNames;
	final LogoEditActivity activity;
	
	SecondFontSelectedListener(LogoEditActivity activity2, ArrayList list) {
		activity = activity2;
		fontNames = list;
	}
	
	public final void onItemSelected(AdapterView adapterView, View view, int position, long l) {
		// position indexes the font list that both spinners' adapters wrap, so the adapter and
		// this list must stay identical in content and order.
		activity.logo.getSlot(1).fontFile = (String)fontNames.get(position);
		if (activity.saveLogo(activity.logo)) {
			String path = new File(new File(activity.logo.getFilePath()).getParent(), (new StringBuilder(String.valueOf(activity.logo.name))).append(".jpg").toString()).getPath();
			activity.previewView.setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}

	public final void onNothingSelected(AdapterView adapterView) {
	}
}
