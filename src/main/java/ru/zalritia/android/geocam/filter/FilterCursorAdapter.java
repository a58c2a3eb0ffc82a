/*
 * List adapter that renders one filter row per cursor row, reading columns by position: 1 name, 2
 * location text, 3 state bits, 4 and 5 latitude and longitude, 6 and 7 start and end times.
 * newView inflates the row and caches its views in a ViewHolder tag that bindView reuses. All
 * bindView calls share one StringBuilder, which is emptied before each call returns, so binding
 * must stay on one thread. A selection set shows checkboxes checked by cursor position; a null set
 * hides them.
 */
package ru.zalritia.android.geocam.filter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Set;

import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.GeoUtils;

public final class FilterCursorAdapter extends CursorAdapter {
    
    private Context context;
    /**
     * Holds cursor positions boxed as Integer, which is the form bindView looks up.
     */
    private Set selectedPositions;
    private StringBuilder builder;
    private DateFormat dateFormat;
    
    
    public FilterCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);
        this.context = context;
        builder = new StringBuilder();
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
    }
    
    public final void setSelection(Set selectedPositions) {
        this.selectedPositions = selectedPositions;
    }
    
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(cursor.getString(1));
        StringBuilder builder = this.builder;
        String detail = null;
        int states = cursor.getInt(3);
        // Bit 1 of the state column turns on the location line; the column 2 text is used when it
        // is present.
        if ((states & 1) > 0) {
            detail = cursor.getString(2);
            if (detail == null) {
                // Columns 4 and 5 hold microdegrees, so for example 55750000 becomes 55.75.
                double latitude = cursor.getInt(4) / 1E6;
                double longitude = cursor.getInt(5) / 1E6;
                builder.append(GeoUtils.formatCoordinates(latitude, longitude))
                .append(' ')
                .append(GeoUtils.formatLongitude(longitude));
                detail = builder.toString();
            }
        }
        if (detail != null) {
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setText(detail);
        } else {
            holder.detail.setVisibility(View.GONE);
        }
        String dateText = null;
        // Bit 2 turns on the date line: the start date, a hyphen, then the end date, each in the
        // device date format.
        if ((states & 2) > 0) {
            // Clears any coordinate text left by the location branch so it does not prefix the
            // dates.
            builder.delete(0, builder.length());
            long start = cursor.getLong(6);
            builder.append(dateFormat.format(new Date(start)));
            builder.append("-");
            long end = cursor.getLong(7);
            builder.append(dateFormat.format(new Date(end)));
            dateText = builder.toString();
        }
        // With bit 2 unset the text is null, which clears dates left from a recycled row.
        holder.subtitle.setText(dateText);
        // Leaves the shared builder empty for the next row.
        builder.delete(0, builder.length());
        Set selection = selectedPositions;
        if (selection != null) {
            holder.checkBox.setChecked(selection.contains(cursor.getPosition()));
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }
    
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates with the adapter's own stored context, not the context passed in.
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(LayoutIds.filterItem, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(ViewIds.filterName);
        holder.subtitle = (TextView) view.findViewById(ViewIds.filterDates);
        holder.detail = (TextView) view.findViewById(ViewIds.filterLocation);
        holder.checkBox = (CheckBox) view.findViewById(ViewIds.filterCheck);
        view.setTag(holder);
        return view;
    }
    
}
