package ru.zalritia.android.geocam.view;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ViewIds;

public final class AppListAdapter extends BaseAdapter {

    private ArrayList packageNames;
    private PackageManager packageManager;

    /**
     * Constructs the adapter with the given data source and package manager.
     *
     * @param packageNames   list of package names to display
     * @param packageManager the {@link android.content.pm.PackageManager} for icon/label lookup
     */
    public AppListAdapter(ArrayList packageNames, PackageManager packageManager) {
        this.packageNames = packageNames;
        this.packageManager = packageManager;
    }

    /**
     * Returns the number of items.
     */
    public final int getCount() {
        return packageNames.size();
    }

    /**
     * Returns the package name at the given position.
     */
    public final Object getItem(final int i) {
        // The list must hold Strings; any other element type makes this cast fail.
        return (String) packageNames.get(i);
    }

    /**
     * Returns the item ID.
     */
    public final long getItemId(final int i) {
        // The position is used as the id, so ids are not stable when the list changes.
        return i;
    }

    /**
     * Binds package data to an {@link AppViewHolder} and returns the recycled or newly inflated row view.
     * <p>
     * For each call: retrieves the {@link ApplicationInfo} for the package at position {@code i}
     * via {@link android.content.pm.PackageManager#getApplicationInfo(String, int)}, sets its
     * human-readable name on the label TextView and its icon on the ImageView.  Falls back to
     * "PDF READER" label and the default icon if the package cannot be resolved.
     * </p>
     *
     * @param i             position in the adapter
     * @param recycledView  the view to recycle, or null to inflate a fresh row layout
     * @param viewGroup     the parent container used for inflation and layout parameter resolution
     * @return the populated row view
     */
    public final View getView(final int i, final View recycledView, final ViewGroup viewGroup) {
        View view = recycledView;
        AppViewHolder holder;
        if (recycledView == null) {
            // A row is inflated only when there is no view to recycle; recycled rows reuse the
            // holder kept in the tag.
            view = LayoutInflater.from(App.getContext()).inflate(LayoutIds.appListItem, viewGroup, false);
            holder = new AppViewHolder();
            holder.label = (TextView) view.findViewById(ViewIds.appName);
            holder.icon = (ImageView) view.findViewById(ViewIds.appIcon);
            holder.icon.setAdjustViewBounds(true);
            view.setTag(holder);
        } else {
            holder = (AppViewHolder) view.getTag();
        }
        // The size is set on every bind, so a recycled row always gets the same text size.
        holder.label.setTextSize(16);
        try {
            // The label and icon lookups are separate, so an unknown package gets both the
            // fallback label and the default icon.
            final ApplicationInfo item = packageManager.getApplicationInfo((String) packageNames.get(i), PackageManager.GET_META_DATA);
            final CharSequence text = packageManager.getApplicationLabel(item);
            holder.label.setText(text);
        } catch (PackageManager.NameNotFoundException ignored) {
            // The label shown for a package that cannot be resolved.
            holder.label.setText("PDF READER");
        }
        try {
            final Drawable image = packageManager.getApplicationIcon((String) packageNames.get(i));
            holder.icon.setImageDrawable(image);
        } catch (PackageManager.NameNotFoundException ignored) {
            holder.icon.setImageResource(DrawableIds.defaultAppIcon);
        }
        return view;
    }

}
