/*
 * Supplies spinner rows for font file names, drawing each name in its own font so the list
 * previews the typefaces. Rows are recycled: a new row is inflated once and its label is cached in
 * a FontListViewHolder stored as the view's tag. Later calls reuse that holder instead of
 * searching the view again.
 */
package ru.zalritia.android.geocam.logo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.coords.FileUtils;

public final class FontListAdapter extends BaseAdapter {

	private ArrayList fileNames;
	private Context context;
	
	public FontListAdapter(Context context2, ArrayList list) {
		context = context2;
		fileNames = list;
	}

	public final int getCount() {
		return fileNames.size();
	}

	public final Object getItem(int position) {
		// Items are the font file names as given, relative to App.getFontsDir().
		return (String) fileNames.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View view, ViewGroup viewGroup) {
		FontListViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(LayoutIds.font_list_item, viewGroup, false);

			holder = new FontListViewHolder();
			holder.label = (TextView) view.findViewById(ViewIds.fontName);

			view.setTag(holder);
		} else {
			holder = (FontListViewHolder) view.getTag();
		}

		// Colour, typeface and text are set on every call because a recycled row still carries the
		// settings of the position it showed before.
		holder.label.setTextColor(0xFF000000);
		// The typeface is loaded from its file on each bind, with no caching between rows.
		Typeface typeface = Typeface.createFromFile(new File(App.getFontsDir(), ((String) fileNames.get(position)).toString()));
		holder.label.setTypeface(typeface);
		holder.label.setText(FileUtils.stripExtension(((String) fileNames.get(position)).toString()));

		return view;
	}
}
