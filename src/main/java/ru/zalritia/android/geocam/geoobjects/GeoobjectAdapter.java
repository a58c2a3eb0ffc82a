/*
 * List adapter that shows one row per geoobject name, reading each object's data from
 * GeoObjectCache through the file <folder>/<name>.gobj. A row shows the name, a cached or
 * looked-up address, an icon chosen by the object's version, and a checkbox once a checked set has
 * been given through setCheckedItems. Network state is sampled only in the constructor, so a
 * connection that comes up later starts no lookups for this adapter. setItems swaps the whole list
 * and invalidates it, while removeItems edits the current list in place and only signals a change.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.storage.GeoObjectFiles;

public final class GeoobjectAdapter extends BaseAdapter {
	private Context context;
	private String folder;
	
	private ArrayList items;
	
	/**
	 * Positions of checked rows, stored as boxed integers. While this is null, every checkbox is
	 * hidden rather than shown unchecked.
	 */
	private HashSet checkedItems;
	
	/**
	 * Set once in the constructor from the active network's connected-or-connecting state, and
	 * false when there is no active network.
	 */
	private boolean online;
	
	public GeoobjectAdapter(Context context, String folder, ArrayList items) {
		this.context = context;
		this.folder = folder;
		this.items = items;
		
		ConnectivityManager connectivityManager = (ConnectivityManager)App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    if (networkInfo != null) {
	    	online = networkInfo.isConnectedOrConnecting();
	    }
	    else {
	    	online = false;
	    }
	}
	
	public final String getItemName(int position) {
		return (String)items.get(position);
	}
	
	public final ArrayList getItems() {
		return items;
	}
	
	public final void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetInvalidated();
	}
	
	public final void setCheckedItems(HashSet values) {
		checkedItems = values;
	}
	
	/**
	 * A null varargs array does nothing at all. Names that are not in the list are passed over by
	 * ArrayList.remove without error.
	 */
	public final void removeItems(String... names) {
		if (names != null) {
			for (String name : names) {
				items.remove(name);
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}
	
	@Override
	public final Object getItem(int position) {
		return getItemName(position);
	}
	
	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list, not the
		// object itself.
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		
		// A new row view is inflated only when there is no recycled one. Its child views are
		// looked up once and kept in the tag for later reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(LayoutIds.geoobjectItem, parent, false);

			holder = new ViewHolder2();
			holder.title = (TextView)convertView.findViewById(ViewIds.geoobjectName);
			holder.icon = (ImageView)convertView.findViewById(ViewIds.geoobjectIcon);
			holder.subtitle = (TextView)convertView.findViewById(ViewIds.geoobjectAddress);
			holder.checkBox = (CheckBox)convertView.findViewById(ViewIds.geoobjectCheck);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder2)convertView.getTag();
		}
		
		String name = (String)items.get(position);
		
		// If this file is absent, only the title and the checkbox below are set for the row.
		File geoobjectFile = new File(folder, name + ".gobj");
		if (geoobjectFile.exists()) {
			GeoobjectData geoobjectData = GeoObjectCache.getGeoObject(geoobjectFile, false);
			
			if (geoobjectData != null) {
				// The address lookup runs off the UI thread (the row reads "Loading…" meanwhile), and
				// its result is written both to the cached object and to the file so it is done once
				// per object; the list is then drawn again.
				if (geoobjectData.tag == null || geoobjectData.tag.length() == 0) {
					// When offline, the placeholder text is set on the in-memory object only and
					// is not written to the file.
					if (online) {
						// The tag is set before the thread starts, so later getView calls for the
						// same row skip this branch and start no second lookup.
						geoobjectData.tag = App.getContext().getResources().getString(StringIds.loading);
						new Thread() {
							@Override
							public void run() {
								// пытаемся получить адрес по координатам
								GeoPoint point = new GeoPoint((int)(geoobjectData.weights[0] * 1E6), (int)(geoobjectData.weights[2] * 1E6));
								String address = GeoUtils.getAddress(App.getContext(), point);

								if (address == null) {
									address = App.getContext().getResources().getString(StringIds.addressNotFound);
								}

								// A lookup that returns the literal string "null" is treated the
								// same as no result.
								if (address.equals("null")) {
									address = App.getContext().getResources().getString(StringIds.addressNotFound);
								}

								geoobjectData.tag = address;
								GeoObjectFiles.setAddress(geoobjectFile, address);
								// notifyDataSetChanged must run on the UI thread, so this worker
								// posts it to the list view.
								parent.post(new Runnable() {
									@Override
									public void run() {
										notifyDataSetChanged();
									}
								});
							}
						}.start();
					}
					else {
						geoobjectData.tag = App.getContext().getResources().getString(StringIds.addressNotFound);
					}
				}
				holder.subtitle.setText(geoobjectData.tag);
				holder.subtitle.setVisibility(View.VISIBLE);
				
				// Before version 3, icons come from a built-in set with a block of ten per
				// version. For example, version 2 with marker index 4 gives imageId 14. A negative
				// result leaves the icon as it was.
				if (geoobjectData.version < 3) {
				    if (geoobjectData.indices.length != 0) {
				    	int imageId = (geoobjectData.version - 1) * 10 + App.markerIndex(0, geoobjectData.indices);
				    	if (imageId >= 0) {
				    		holder.icon.setImageResource(App.iconIdsSet1[imageId]);
				    	}
				    }
				}
				else {
					// From version 3 on, sourceUrl is treated as a local file path, and the
					// default drawable is shown when that file does not exist.
					File file = new File(geoobjectData.sourceUrl);
					if (file.exists()) {
						holder.icon.setImageURI(Uri.fromFile(file));
					}
					else {
						holder.icon.setImageResource(DrawableIds.geoobjectDefaultIcon);
					}
				}
			}
		}
		
		holder.title.setText(name);
		
		// contains(position) autoboxes the int, so the set must hold Integer positions for a
		// match.
		if (checkedItems != null) {
			holder.checkBox.setChecked(checkedItems.contains(position));
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		else {
			holder.checkBox.setVisibility(View.GONE);
		}

		return convertView;
	}
}
