package ru.zalritia.android.geocam.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;

/**
 * Adapter for the numbered list of polygons on a geo-referenced photo.
 */
public final class PolygonListAdapter extends BaseAdapter {

    /** In-memory list of display labels for each polygon. */
    private ArrayList items;
    private Context context;
    private GeoPhoto photo;

    public PolygonListAdapter(Context context, GeoPhoto photo) {
        this.context = context;
        this.photo = photo;
        rebuildItems();
    }

    /**
     * Rebuild the {@link #items} list from the current
     * {@link GeoPhoto#polygonsName} array.
     */
    private void rebuildItems() {
        // With a null photo the list stays empty. A null polygonsName also leaves it empty.
        items = new ArrayList();
        if (photo != null) {
            if (photo.polygonsName != null) {
                final int count = photo.polygonsName.length;
                for (int i = 0; i < count; i++) {
                    // Each label is the localized "polygon" word, a space and the polygon number,
                    // for example "Polygon 3".
                    String name = context.getResources().getString(StringIds.polygon) + " " + photo.polygonsName[i];
                    items.add(name);
                }
            } else {
                items = new ArrayList();
            }
        }
    }

    /**
     * Returns the display label for the polygon at the given {@code position}.
     *
     * @param position zero-based position in the adapter
     * @return the cached label string from {@link #items}
     */
    public final String getItemText(int position) {
        return (String) items.get(position);
    }

    /**
     * Returns the current in-memory list of display labels.
     *
     * @return the {@link #items} {@link ArrayList}
     */
    public final ArrayList getItems() {
        // The live list is returned, not a copy; changing it changes the adapter data without a
        // notify.
        return items;
    }

    /**
     * Replaces the adapter's internal data and photo reference, then notifies all registered
     * observers via {@link #notifyDataSetChanged()}.
     *
     * @param items new list of display label strings
     * @param photo new {@link GeoPhoto} whose polygon data backs the adapter
     */
    public final void setData(ArrayList items, GeoPhoto photo) {
        // The items are not rebuilt from the new photo; the caller's list is used as given.
        this.items = items;
        this.photo = photo;
        notifyDataSetChanged();
    }

    /**
     * Removes one or more display-label strings from the internal list and notifies observers.
     * <p>
     * Passing {@code null} removes nothing and does not notify.
     * </p>
     *
     * @param itemNames one or more label strings to remove
     */
    public final void removeItems(String... itemNames) {
        if (itemNames != null) {
            for (String item : itemNames) {
                // Items are removed by equal string, first match only, so duplicate labels need
                // one argument each.
                items.remove(item);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the number of polygons currently in the adapter.
     */
    public final int getCount() {
        return items.size();
    }

    /**
     * Returns the display label string for the item at the given position.
     */
    public final Object getItem(final int i) {
        return getItemText(i);
    }

    /**
     * Returns the item ID.
     */
    public final long getItemId(final int i) {
        return i;
    }

    /**
     * Returns the row view for the given position, recycling when possible.
     * <p>
     * Gets or creates the row and calls {@link android.widget.TextView#setText(CharSequence)
     * setText} with the label string at position {@code i} from {@link #items}.
     *
     * @param i             row position index
     * @param recycledView  recycled view, or {@code null} if a new view should be inflated
     * @param viewGroup     parent {@link android.view.ViewGroup ViewGroup} for layout inflation
     * @return the populated and ready-to-display {@link android.view.View View}
     */
    public final View getView(final int i, final View recycledView, final ViewGroup viewGroup) {
        View view = recycledView;
        PolygonViewHolder holder;
        if (recycledView == null) {
            view = LayoutInflater.from(context).inflate(LayoutIds.polygonListItem, viewGroup, false);
            holder = new PolygonViewHolder();
            holder.nameView = (TextView) view.findViewById(ViewIds.polygonName);
            holder.detailView = (TextView) view.findViewById(ViewIds.polygonDetail);
            view.setTag(holder);
        } else {
            holder = (PolygonViewHolder) view.getTag();
        }
        // The detail line is cleared on every bind so a recycled row never shows old text.
        holder.nameView.setText((CharSequence) items.get(i));
        holder.detailView.setText("");
        return view;
    }

}
