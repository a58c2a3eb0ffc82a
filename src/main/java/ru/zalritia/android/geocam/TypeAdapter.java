/*
 * List adapter that shows the choices of a TypeGeoobjectsPreference, one row per entry value. Row
 * views are reused through a TypeItemViewHolder kept as the view tag. Each row shows an icon, an
 * optional badge and a label that is checked for the selected index. The first three positions use
 * bundled drawables, while later ones load a PNG built from the entry value in the app's top temp
 * dir.
 */
package ru.zalritia.android.geocam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.io.File;

import ru.zalritia.android.geocam.coords.FileUtils;

final class TypeAdapter extends BaseAdapter {
    final TypeGeoobjectsPreference preference;
    Bitmap[] thumbnails;

    public TypeAdapter(TypeGeoobjectsPreference pref) {
        preference = pref;
        thumbnails = new Bitmap[pref.getEntryValues().length];
    }

    @Override
    public final int getCount() {
        return preference.getEntryValues().length;
    }

    @Override
    public final Object getItem(int position) {
        // position is not range-checked; it must be below getCount.
        return preference.getEntryValues()[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TypeItemViewHolder holder;
        ImageView badgeView;
        Bitmap badge = null;
        // Views are inflated only when no recycled view is given. The label is disabled once here,
        // and recycled rows keep that state.
        if (convertView == null) {
            convertView = LayoutInflater.from(preference.activity).inflate(LayoutRes.typeListItem, parent, false);
            holder = new TypeItemViewHolder(this);
            holder.iconView = (ImageView)convertView.findViewById(IdRes.typeIcon);
            holder.iconView.setAdjustViewBounds(true);
            holder.labelView = (CheckedTextView)convertView.findViewById(IdRes.typeLabel);
            holder.badgeView = (ImageView)convertView.findViewById(IdRes.typeBadge);
            holder.badgeView.setAdjustViewBounds(true);
            convertView.setTag(holder);
            holder.labelView.setEnabled(false);
        } else {
            holder = (TypeItemViewHolder)convertView.getTag();
        }

        ImageView icon = holder.iconView;
        // Positions 0 to 2 use fixed drawables. Any other position looks for the entry value
        // passed through FileUtils.stripExtension with ".png" appended, and leaves the icon empty
        // if that file does not exist.
        switch(position) {
            case 0:
                badge = BitmapFactory.decodeResource(preference.activity.getResources(), DrawableRes.firstTypeIcon);
                break;
            case 1:
                badge = BitmapFactory.decodeResource(preference.activity.getResources(), DrawableRes.secondTypeIcon);
                break;
            case 2:
                badge = BitmapFactory.decodeResource(preference.activity.getResources(), DrawableRes.thirdTypeIcon);
                break;
            default:
                String name = (new StringBuilder())
                        .append(FileUtils.stripExtension((String)preference.getEntryValues()[position]))
                        .append(".png").toString();
                // The temp dir string is joined directly to the file name, so it is expected to
                // end with a separator.
                String path = (new StringBuilder()).append(App.getTopTempDir()).append(name).toString();
                File file = new File(path);
                if (file.exists()) {
                    badge = BitmapFactory.decodeFile(path);
                }
                break;
        }

        // Bitmaps are decoded again on every call, and a null bitmap clears any image left from a
        // recycled row.
        icon.setImageBitmap(badge);
        badgeView = holder.badgeView;
        // Reset so that only positions 0 and 1 get a badge; every other row shows none.
        badge = null;
        switch(position) {
            case 0:
                badge = BitmapFactory.decodeResource(preference.activity.getResources(), DrawableRes.firstTypeBadge);
                break;
            case 1:
                badge = BitmapFactory.decodeResource(preference.activity.getResources(), DrawableRes.secondTypeBadge);
                break;
        }
        badgeView.setImageBitmap(badge);
        // getEntries and getEntryValues are indexed by the same position, so both arrays need the
        // same length.
        CharSequence label = preference.getEntries()[position];
        holder.labelView.setText(label);
        // setTextSize with a plain float uses scaled pixels, so 10 follows the user's font scale.
        holder.labelView.setTextSize(10F);
        // The checked state is set again for every row, so recycled views carry no stale mark.
        holder.labelView.setChecked(position == preference.selectedIndex);
        return convertView;
    }
}
