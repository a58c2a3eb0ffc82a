/*
 * List adapter for a LogoPreference's logo choice. It shows one row per entry value, each with a
 * logo image and, from position 3 on, the entry text. The row at the preference's selectedIndex is
 * checked. Bitmaps are decoded lazily per position and cached in bitmaps for the adapter's life,
 * while recycled row views reuse the BulkDeleteTask holder kept in their tag.
 */
package ru.zalritia.android.geocam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.ImageUtils;

final class LogoListAdapter extends BaseAdapter {

	/**
	 * Indexed by position and sized from getEntries(), while getCount uses getEntryValues(), so
	 * both arrays need the same length.
	 */
	Bitmap[] bitmaps;
	final LogoPreference preference;
	
	public LogoListAdapter(final LogoPreference pref) {
		preference = pref;
		bitmaps = new Bitmap[pref.getEntries().length];
	}
	
	@Override
	public int getCount() {
		return preference.getEntryValues().length;
	}

	@Override
	public Object getItem(final int position) {
		return preference.getEntryValues()[position];
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final BulkDeleteTask task;
		final View view;
		// A fresh row inflates the layout and looks up its children once, storing them in the tag
		// so recycled rows skip findViewById.
		if (convertView == null) {
			view = LayoutInflater.from(preference.context).inflate(LayoutIds.logo_list_item, parent, false);
			task = new BulkDeleteTask(this);
			task.image = (ImageView) view.findViewById(ViewIds.logo_image);
			task.image.setAdjustViewBounds(true);
			task.label = (CheckedTextView) view.findViewById(ViewIds.logo_label);
			view.setTag(task);
		} else {
			view = convertView;
			task = (BulkDeleteTask) view.getTag();
		}
		// A failed load leaves null here, so that position is tried again on the next getView.
		if (bitmaps[position] == null) {
			bitmaps[position] = loadBitmap(position);
		}
		task.image.setImageBitmap(bitmaps[position]);
		final CharSequence label;
		// The first three rows are built-in images shown without a caption.
		if (position < 3) {
			label = null;
		} else {
			label = preference.getEntries()[position];
		}			
		task.label.setText(label);
		task.label.setChecked(position == preference.selectedIndex);
		return view;
	}
	
	private Bitmap loadBitmap(final int position) {
		Bitmap out;
		// Positions 0 to 2 come from bundled assets, taking the _ru variant when the default
		// locale language is ru; for example, position 1 under Russian opens logo_1_ru.jpg.
		if (position < 3) {
			String fileName = "";
			switch (position) {
			case 0:
				fileName = Locale.getDefault().getLanguage().equals("ru") ? "logo_ru.jpg" : "logo.jpg";
				break;
			case 1:
				fileName = Locale.getDefault().getLanguage().equals("ru") ? "logo_1_ru.jpg" : "logo_1.jpg";
				break;
			case 2:
				fileName = Locale.getDefault().getLanguage().equals("ru") ? "logo_2_ru.jpg" : "logo_2.jpg";
				break;
			}
			InputStream stream = null;
			try {
				stream = preference.context.getAssets().open(fileName);
				out = BitmapFactory.decodeStream(stream);
			} catch (final IOException e) {
				e.printStackTrace();
				out = null;
			} finally {
				FileUtils.closeQuietly(stream);
			}
		} else {
			// Other positions load the file named by the entry value from the app logo directory,
			// passing the preference's imageWidth and imageHeight.
			out = ImageUtils.decodeScaled(App.getLogoDir() + preference.getEntryValues()[position], preference.imageWidth, preference.imageHeight);
		}
		return out;
	}	
}
