/*
 * Backs the logo picker list with a list of file names; each row shows a checkable label and a
 * scaled thumbnail. Rows use the view-holder pattern, so only new rows are inflated and recycled
 * rows are refilled through the cached views.
 */
package ru.zalritia.android.geocam.logo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.ImageUtils;

public final class LogoListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list of String file names. LogoPickClickListener passes the same list to
     * LogoPickConfirmListener, so a row's position here is the position that listener receives.
     */
    private ArrayList fileNames;
    private int selectedIndex;

    public LogoListAdapter(Context context, ArrayList fileNames) {
        this.context = context;
        this.fileNames = fileNames;
    }

    public final int getCount() {
        return fileNames.size();
    }

    public final Object getItem(int position) {
        return (String) fileNames.get(position);
    }

    public final long getItemId(int index) {
        return index;
    }

    public final View getView(int index, View reuse, ViewGroup parent) {
        ViewHolder holder;
        View item = reuse;
        if (reuse == null) {
            item = LayoutInflater.from(this.context).inflate(LayoutIds.logoItem, parent, false);
            holder = new ViewHolder();
            holder.label = (CheckedTextView) item.findViewById(IdRes.label);
            holder.thumbnail = (ImageView) item.findViewById(IdRes.thumbnail);
            holder.thumbnail.setAdjustViewBounds(true);
            item.setTag(holder);
        } else {
            holder = (ViewHolder) item.getTag();
        }
        // Every field is set on each call because a recycled row still carries the previous row's
        // text and image.
        holder.label.setTextSize(10.0f);
        // Positions 0 to 3 get an empty label. Later positions show the file name without its
        // extension, for example a file Road.jpg is labelled Road.
        if (index > 3) {
            holder.label.setText(FileUtils.stripExtension((String) this.fileNames.get(index)));
        } else {
            holder.label.setText("");
        }
        // Position 0 gets no thumbnail. Every other position decodes the named file from the logo
        // directory, scaled with the bounds 200 and 40.
        holder.thumbnail.setImageBitmap(index > 0
                ? ImageUtils.decodeScaled(new File(App.getLogoDir(), (String) this.fileNames.get(index)).getPath(), 200, 40) : null);
        holder.label.setChecked(index == this.selectedIndex);
        return item;
    }
}
