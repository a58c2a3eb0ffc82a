/*
 * Lists the name and description of each geoobject stored in a photo, except those of type 11. At
 * construction it picks out the array positions to show, and every list row then reads the photo's
 * parallel arrays through that map.
 */
package ru.zalritia.android.geocam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Name and description of each geoobject stored in a photo, the tag geoobject (type 11) left out.
 */
final class GeoobjectListAdapter extends BaseAdapter {
    private final Context context;
    private final GeoPhoto photo;
    private final int[] indexes;

    GeoobjectListAdapter(final Context context, final GeoPhoto photo) {
        this.context = context;
        this.photo = photo;
        int count = 0;
        // The scratch array gets the largest size the result could need. Matches are packed at its
        // front, and only that front is copied into indexes.
        int[] found = new int[photo.countGeoobjects];
        for (int i = 0; i < photo.countGeoobjects; i++) {
            // Example: typeGeoobject {3, 11, 5} gives found {0, 2, _}, count 2, and indexes {0,
            // 2}.
            if (photo.typeGeoobject[i] != 11) {
                found[count++] = i;
            }
        }
        indexes = new int[count];
        System.arraycopy(found, 0, indexes, 0, count);
    }

    @Override
    public int getCount() {
        return indexes.length;
    }

    @Override
    public Object getItem(int position) {
        // position counts only shown rows, so indexes turns it into the index in the photo's
        // arrays.
        return photo.nameGeoobject[indexes[position]];
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the geoobject's index in the photo.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused, and only its two texts are set again.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        int index = indexes[position];
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(photo.nameGeoobject[index]);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(photo.descGeoobject[index]);
        return convertView;
    }
}
