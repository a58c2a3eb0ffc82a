/*
 * List adapter for one map's levels, one row per entry of names. Each row shows the level index, a
 * kilobyte size and a count from the interleaved sizes list. It also shows two distances,
 * rateA/baseA^index and rateB/baseB^index, in the resolution_x and resolution_y views.
 */
package ru.zalritia.android.geocam.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;

public final class MapsListAdapter extends BaseAdapter
{
    private Context context;
    private int baseA;
    private int baseB;
    private double rateA;
    private double rateB;
    private File folder;
    private boolean zeroBased;
    /**
     * Two entries per row: the byte size at 2*position and the count at 2*position+1. The even
     * entry must be a Double for its cast, and the odd one a floating-point value for %.0f.
     */
    private ArrayList sizes;
    /**
     * Numeric strings, parsed with Integer.parseInt in getView.
     */
    private ArrayList names;
    /**
     * Subtracted from each parsed name unless zeroBased is set.
     */
    private int offset;

    public MapsListAdapter(Context context, double A,double B,File folder,int baseA,int baseB,boolean zeroBased,ArrayList names,ArrayList sizes,int offset)
    {
        this.context = context;
        this.rateA=A;
        this.rateB=B;
        this.baseA=baseA;
        this.baseB=baseB;
        this.folder=folder;
        this.zeroBased=zeroBased;
        this.names=names;
        this.sizes=sizes;
        this.offset=offset;
    }

    @Override
    public int getCount()
    {
        return names.size();
    }

    @Override
    public Object getItem(int position)
    {
        return (String) names.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MapsViewHolder viewHolder;
        if( convertView == null )
        {
            convertView = LayoutInflater.from(this.context).inflate(LayoutIds.maps_level_item, parent, false);
            viewHolder = new MapsViewHolder();
            viewHolder.dateText = (TextView)convertView.findViewById(ViewIds.level_number);
            viewHolder.nameText = (TextView)convertView.findViewById(ViewIds.level_name);
            viewHolder.sizeText = (TextView)convertView.findViewById(ViewIds.tile_count);
            viewHolder.rateText = (TextView)convertView.findViewById(ViewIds.level_size);
            viewHolder.volumeText = (TextView)convertView.findViewById(ViewIds.resolution_y);
            viewHolder.distanceText = (TextView)convertView.findViewById(ViewIds.resolution_x);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (MapsViewHolder)convertView.getTag();
        }

       String pos = (String) this.names.get(position);
       int index;
       // Example: the name "5" with offset 2 gives index 3 when zeroBased is false, and 5 when it
       // is true.
       if (!this.zeroBased)
           index = Integer.parseInt(pos) - offset;
       else
        index = Integer.parseInt(pos);

        viewHolder.dateText.setText(""+ index);

        // The name view is always left blank; the count below prints with no decimals, e.g. 256.0
        // prints "256".
        viewHolder.nameText.setText("");


        // level used for the resolution values below

        viewHolder.sizeText.setText(String.format("%.0f",sizes.get(position * 2+1)));
        // Bytes are divided by 1024 and shown with one decimal: 2560.0 gives "2.5" followed by the
        // unit_kb string.
        viewHolder.rateText.setText(String.format("%.1f %s", (Double) sizes.get(position * 2)/1024,context
                .getString(StringIds.unit_kb)));

        // Each level divides the rate by the base once more: rateB 1000, baseB 2 and index 3 give
        // "125.000" plus unit_m. String.format uses the default locale, so the decimal separator
        // can be a comma.
        viewHolder.volumeText.setText(String.format("%.3f %s",(rateB/Math.pow(baseB, index)),context
                .getString(StringIds.unit_m)));

        // Same formula on the A pair, shown in the resolution_x view.
        viewHolder.distanceText.setText(String.format("%.3f %s",(rateA/Math.pow(baseA, index)),context
                .getString(StringIds.unit_m)));

        return convertView;
    }
}
