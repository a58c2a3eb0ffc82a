/*
 * Shows a photo's tag-group attributes as rows and keeps their edited values. Row i pairs names[i
 * + 1] with values[i]. getTagIndex finds where that attribute sits in the group's .gtag file,
 * loaded through AttributeCache from the tags directory.
 */
package ru.zalritia.android.geocam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ru.zalritia.android.geocam.attribute.AttributeCache;
import ru.zalritia.android.geocam.attribute.TagFileData;

/**
 * Attributes of a photo's tag group: names[0] is the group (its .gtag file name), names[i + 1]
 * the attribute in row i and values[i] its value, kept as "value:index".
 */
final class TagListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] names;
    private final ArrayList<String> values = new ArrayList<String>();

    TagListAdapter(final Context context, final String[] names, final String[] values) {
        this.context = context;
        this.names = names;
        // There is one row per name after the group name, and missing values are padded with a
        // single space. Example: 4 names and 1 value give values ["v0", " ", " "]. Values past the
        // row count are dropped.
        for (int i = 0; i < names.length - 1; i++) {
            this.values.add(i < values.length ? values[i] : " ");
        }
    }

    public final String getTagFileName() {
        return names[0];
    }

    public final String getParamName(int position) {
        return names[position + 1];
    }

    /**
     * Index of the row's attribute in the group file, or -1 if the file lacks it.
     */
    public final int getTagIndex(int position) {
        // The file name is the group name plus ".gtag" in the app's tags directory. No cached data
        // means -1.
        TagFileData data = AttributeCache.get(new File(App.getTagsDir(), names[0] + ".gtag"));
        if (data != null && data.tags != null) {
            for (int i = 0; i < data.tags.size(); i++) {
                // The search compares names in file order and returns the first exact match.
                if (data.tags.get(i).name.equals(getParamName(position))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final ArrayList<String> getValues() {
        return values;
    }

    public final void setValue(int position, String value, int index) {
        // Example: value "red" with index 2 is stored as "red:2".
        values.set(position, value + ":" + index);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getParamName(position));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(values.get(position).split(":")[0].trim());
        return convertView;
    }
}
