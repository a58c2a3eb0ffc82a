/*
 * List adapter for the category rows of the options screen, one row per entry of items. Each row
 * shows a fixed icon and title for positions 0 to 2, the matching entry of counts, and either a
 * checkbox or an arrow. Calling setCheckedPositions with a set switches every row to checkbox
 * mode, and calling it with null switches back to arrows. Row widgets are found once per inflated
 * view and kept in a ViewHolder stored as the view's tag.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;

public final class GeoobjectOptionsAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList items;
	/**
	 * One count per row, read by position in getView, so it needs at least getCount() entries.
	 */
	private int[] counts;
        
    /**
     * Null means arrow mode; otherwise holds the checked row positions as Integer values, because
     * getView tests contains with an autoboxed int.
     */
    private HashSet checkedPositions;

	public GeoobjectOptionsAdapter(Context context, ArrayList items, 
			int[] counts)
    {
        super();
        
        this.context = context;
        this.items = items;
        this.counts = counts;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the row's name string from items, not the row itself.
        return getItemName(position);
    }

    @Override
    public long getItemId(int position)
    {

        // Rows have no other identity, so the position doubles as the id.
        return position;
    }

    public String getItemName(int position)
    {
        return (String) items.get(position);
    }

    public void setCheckedPositions(HashSet checkedPositions)
    {
        this.checkedPositions = checkedPositions;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        
        // A null convertView means a new row; otherwise the recycled row's holder comes back from
        // its tag, which is set just below.
        if (convertView == null) 
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(LayoutIds.geoobjectCategoryItem, parent, false);
            
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(
            		ViewIds.categoryTitle);
            holder.icon = (ImageView) convertView.findViewById(
            		ViewIds.categoryIcon);
            holder.count = (TextView) convertView.findViewById(
                    ViewIds.categoryCount);
            holder.checkBox = (CheckBox) convertView.findViewById(
                    ViewIds.categoryCheckBox);
            holder.arrow = (ImageView) convertView.findViewById(ViewIds.categoryArrow);
            
            convertView.setTag(holder);
        } 
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Only positions 0, 1 and 2 get an icon and title; any further row keeps whatever a
        // recycled view last showed.
        switch (position)
        {
            case 0:
                holder.icon.setImageResource(DrawableIds.firstCategoryIcon);
                holder.title.setText(context.getResources().getString(
                        StringIds.firstCategoryTitle));
            break;
            case 1:
                holder.icon.setImageResource(DrawableIds.secondCategoryIcon);
                holder.title.setText(context.getResources().getString(
                        StringIds.secondCategoryTitle));
            break;
            case 2:
                holder.icon.setImageResource(DrawableIds.thirdCategoryIcon);
                holder.title.setText(context.getResources().getString(
                        StringIds.thirdCategoryTitle));
            break;
        }
        
        // For example counts {5, 0, 12} shows "12" on the third row; a shorter array than the item
        // list throws here.
        holder.count.setText(Integer.toString(counts[position]));
        
        // Checkbox mode hides the arrow and shows a checkbox ticked when the position is in the
        // set; arrow mode does the reverse.
        if (checkedPositions != null)
        {
            holder.checkBox.setChecked(checkedPositions.contains(position));
            holder.arrow.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.checkBox.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
