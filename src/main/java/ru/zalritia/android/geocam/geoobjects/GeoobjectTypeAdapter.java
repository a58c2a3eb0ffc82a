/*
 * Grid adapter showing one set of geoobject type icons, chosen by the "geoobject_type" preference
 * read once in the constructor. Item n of set t is the resource id at (t - 1) * 10 + n in
 * App.iconIdsSet1, and each cell is a 24 by 24 pixel image view.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ru.zalritia.android.geocam.App;

public final class GeoobjectTypeAdapter extends BaseAdapter
{
    private Context context;
    public int typeIndex = 0;
    public int itemCount = 0;

    public GeoobjectTypeAdapter(Context context)
    {
        this.context = context;

        SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(App.getContext());

        // Without a stored value the first set is used.
        String selName = prefs.getString("geoobject_type", "1");

        // Only single-character values other than "3" set the type and count; any other value
        // leaves both at 0, so the grid shows nothing. A single non-digit character makes parseInt
        // throw.
        if (selName.length() == 1 && Integer.parseInt(selName) != 3)
        {
            typeIndex = Integer.parseInt(selName);
            // Every enabled set shows half as many icons as the whole array holds.
            itemCount = App.iconIdsSet1.length / 2;
        }
    }

    public int getCount()
    {
        return itemCount;
    }

    public Object getItem(int position)
    {
        // For example typeIndex 2 and position 3 read entry 13; item and id are both that drawable
        // resource id.
        return App.iconIdsSet1[(typeIndex - 1) * 10 + position];
    }

    public long getItemId(int position)
    {
        return App.iconIdsSet1[(typeIndex - 1) * 10 + position];
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView i;

        // A recycled view is reused as is; only a new one gets its size, crop and padding set.
        if (convertView == null)
        {
            i = new ImageView(context);
            i.setLayoutParams(new AbsListView.LayoutParams(24, 24));
            i.setScaleType(ImageView.ScaleType.CENTER_CROP);
            i.setPadding(2, 2, 2, 2);
        }
        else
        {
            i = (ImageView) convertView;
        }

        i.setImageResource(App.iconIdsSet1[(typeIndex - 1) * 10 + position]);
        return i;
    }
}
