/*
 * Supplies the rows of the report form list. Row n shows entry n of three parallel resource
 * arrays: a name, an icon and a badge. The row count comes from the names array alone. Rows are
 * inflated once and reused, with their child views cached in an ItemViewHolder tag.
 */
package ru.zalritia.android.geocam.report;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.zalritia.android.geocam.ArrayIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ViewIds;

public final class ReportFormAdapter extends BaseAdapter {

	private String[] names;
	private TypedArray icons;
	private LayoutInflater inflater;
	private Context context;
	private TypedArray badges;
	
	public ReportFormAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		names = context.getResources().getStringArray(ArrayIds.report_form_names);
		icons = context.getResources().obtainTypedArray(
				ArrayIds.report_form_icons);
		badges = context.getResources().obtainTypedArray(
				ArrayIds.report_form_badges);
	}

	@Override
	public int getCount() {
		// The icon and badge arrays are read at the same positions, so each needs at least as many
		// entries as names.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, and ReportFormDialog maps positions to forms.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = new ItemViewHolder();
		if(convertView == null) {
			convertView = inflater.inflate(LayoutIds.item_report_form, parent, false);
			holder.label = (TextView) convertView.findViewById(ViewIds.report_form_name);
			holder.icon = (ImageView) convertView.findViewById(ViewIds.report_form_icon);
			holder.badge = (ImageView) convertView.findViewById(ViewIds.report_form_badge);
			convertView.setTag(holder);
		} else {
			// A reused row already carries its holder as its tag, so the view lookups are not
			// repeated.
			holder = (ItemViewHolder) convertView.getTag();
		}

		holder.label.setText(names[position]);
		// getResourceId returns 0 when an entry holds no resource.
		holder.icon.setImageResource(icons.getResourceId(position, 0));
		holder.badge.setImageResource(badges.getResourceId(position, 0));

		return convertView;
	}

}
