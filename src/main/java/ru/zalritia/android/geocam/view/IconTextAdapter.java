/*
 * Supplies list rows that pair each string in the given list with an icon chosen by row position.
 * Recycled rows keep a ReportItemHolder as their tag, so the child views are looked up only once
 * per inflated row.
 */
package ru.zalritia.android.geocam.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ViewIds;

/**
 * Adapter for displaying a list of labels with icons.
 */
public final class IconTextAdapter extends BaseAdapter {
	/** List of strings to show. */
	private ArrayList items;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param descriptions
	 *            data strings
	 */
	public IconTextAdapter(final ArrayList descriptions) {
		super();
		// The list is kept by reference and read again on every call.
		this.items = descriptions;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}
	
	@Override
	public Object getItem(final int position) {
		// Elements must be Strings; any other type throws ClassCastException here.
		return (String) this.items.get(position);
	}
	
	@Override
	public long getItemId(final int position) {
		// The position doubles as the item id.
		return position;
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = convertView;
		ReportItemHolder holder;
		// Only a fresh row is inflated and searched for its children; a recycled row brings its
		// holder in its tag.
		if (null == view) {
			final LayoutInflater inflater = LayoutInflater.from(App.getContext());
			// Passing false leaves the row unattached, so the list adds it itself, while parent
			// still supplies the layout parameters.
			view = inflater.inflate(LayoutIds.iconTextItem, parent, false);
			holder = new ReportItemHolder();
			holder.titleView = (TextView) view.findViewById(ViewIds.text);
			holder.imageView = (ImageView) view.findViewById(ViewIds.image);
			holder.imageView.setAdjustViewBounds(true);
			view.setTag(holder);
		} else {
			holder = (ReportItemHolder) view.getTag();
		}
		// Size and text are set on every bind because a recycled row may still show another
		// position's data.
		holder.titleView.setTextSize(16);
		holder.titleView.setText((CharSequence) this.items.get(position));
		int icon;
		// Positions 0 to 8 each get their own icon; position 9 and every later row share the
		// default icon.
		switch (position) {
		case 0:
			icon = DrawableIds.firstItemIcon;
			break;
		case 1:
			icon = DrawableIds.secondItemIcon;
			break;
		case 2:
			icon = DrawableIds.thirdItemIcon;
			break;
		case 3:
			icon = DrawableIds.fourthItemIcon;
			break;
		case 4:
			icon = DrawableIds.fifthItemIcon;
			break;
		case 5:
			icon = DrawableIds.sixthItemIcon;
			break;
		case 6:
			icon = DrawableIds.seventhItemIcon;
			break;
		case 7:
			icon = DrawableIds.eighthItemIcon;
			break;
		case 8:
			icon = DrawableIds.ninthItemIcon;
			break;
		default:
			icon = DrawableIds.defaultItemIcon;
			break;
		}
		holder.imageView.setImageResource(icon);
		return view;
	}
}
