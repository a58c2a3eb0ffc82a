/*
 * List adapter that shows smap file names, one row per name, with optional selection checkboxes.
 * Each row reads the file's MapInfo through MapInfoCache to fill its name and description. A
 * non-null set of row positions turns the checkboxes on.
 */
package ru.zalritia.android.geocam.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.maps.MapInfo;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.FileUtils;

public final class FileListAdapter extends BaseAdapter
{
    /**
     * Names relative to App.getSmapDir(); each entry must be a String, because getItemPath and
     * getView cast it.
     */
    private ArrayList items;
    /**
     * Row positions stored as Integer; null hides every checkbox.
     */
    private HashSet selected;
    private Context context;

    public FileListAdapter(Context context, ArrayList items)
    {
        this.context = context;
        this.items = items;
    }

    public final String getItemPath(int position)
    {
        return (String) this.items.get(position);
    }

    public final ArrayList getItems()
    {
        return items;
    }

    public final void addItem(String name)
    {
        // Created on first add, so the adapter can start from a null list.
        if (this.items == null)
        {
            this.items = new ArrayList();
        }
        this.items.add(name);
        notifyDataSetChanged();
    }

    public final void setItems(ArrayList items)
    {
        this.items = items;
        // The list is kept by reference, not copied, so later changes made by the caller show up
        // here.
        this.notifyDataSetInvalidated();
    }

    public final void setSelected(HashSet selected)
    {
        // Stored by reference with no notify call, so rows change only on the next redraw or
        // notify.
        this.selected = selected;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getItemPath(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they shift whenever the list changes.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FileListViewHolder viewHolder;
        // Holder pattern: the child views are looked up once per inflated row and kept in its tag.
        if( convertView == null )
        {
            convertView = LayoutInflater.from(this.context).inflate(LayoutIds.maps_file_item, parent, false);
            viewHolder = new FileListViewHolder();
            viewHolder.nameText = (TextView)convertView.findViewById(ViewIds.title_text);
            viewHolder.dateText = (TextView)convertView.findViewById(ViewIds.date_text);
            viewHolder.infoText = (TextView)convertView.findViewById(ViewIds.info_text);
            viewHolder.selectBox = (CheckBox)convertView.findViewById(ViewIds.select_box);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (FileListViewHolder)convertView.getTag();
        }

        MapInfo mapInfo = MapInfoCache.getInfo(new File(App.getSmapDir(), (String) items.get(position)));
        // Text is cleared first so a recycled row shows nothing for an unreadable smap or missing fields.
        viewHolder.nameText.setText("");
        viewHolder.infoText.setText("");
        if( mapInfo != null )
        {
            // The title only decides whether a name is shown; the text is FileUtils.stripExtension
            // of the file name, not the title.
            if (mapInfo.title!=null)
                viewHolder.nameText.setText(FileUtils.stripExtension((String)this.items.get(position)));
            if (mapInfo.description!=null)
                viewHolder.infoText.setText(mapInfo.description);
            // Only ever set to VISIBLE, so when MapInfo is null a recycled row keeps its earlier
            // visibility.
            viewHolder.infoText.setVisibility(View.VISIBLE);


        }
        if (this.selected != null)
        {
            // contains receives the autoboxed Integer position, so the set must hold Integer
            // values, which is what SelectAllListener adds.
            viewHolder.selectBox.setChecked(this.selected.contains(position));
            viewHolder.selectBox.setVisibility(View.VISIBLE);
        }
        else
            viewHolder.selectBox.setVisibility(View.GONE);


        return convertView;

    }
}
