/*
 * Feeds the icon picker dialogs. Each row shows an image file from the tags directory, labelled
 * with its name minus the extension, while position 0 is a default row with a blank label. The
 * type chooses the fallback drawable (1 tag, 2 value, anything else group) used for position 0 and
 * for files that fail to decode. Rows reuse their views through an IconViewHolder stored as the
 * view tag.
 */
package ru.zalritia.android.geocam.attribute;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableRes;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.coords.FileUtils;

public final class IconListAdapter extends BaseAdapter {
  
  private Context context;
  private ArrayList iconNames;
  private int type;
  
  /**
   * Never assigned in this class, so it stays 0 and only the first row is drawn checked.
   */
  private int selected;
  
  public IconListAdapter(Context context, ArrayList iconNames, int type) {
    this.context = context;
    this.iconNames = iconNames;
    this.type = type;
  }
  
  public final int getCount() {
    return iconNames.size();
  }
  
  public final Object getItem(int position) {
    return iconNames.get(position);
  }
  
  public final long getItemId(int position) {
    return position;
  }
  
  public final View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    IconViewHolder holder;
    // Only a freshly inflated row needs its child views looked up; a recycled convertView already
    // carries its holder.
    if (view == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      int layoutRes = LayoutIds.icon_list_item;
      view = inflater.inflate(layoutRes, parent, false);
      
      holder = new IconViewHolder();
      holder.label = (CheckedTextView) view.findViewById(IdRes.icon_label);
      
      holder.icon = (ImageView) view.findViewById(IdRes.icon_image);
      holder.icon.setAdjustViewBounds(true);
      view.setTag(holder);
    } else {
      holder = (IconViewHolder) view.getTag();
    }
    // Every field is set on each call, because a recycled row still shows the label and image of
    // its previous position.
    holder.label.setTextSize(10.0f);
    if (position != 0) {
      String iconName = (String) iconNames.get(position);
      String label = FileUtils.stripExtension(iconName);
      holder.label.setText(label);
    } else {
      holder.label.setText("");
    }
    Bitmap bitmap = null;
    if (position != 0) {
      String filePath = new File(App.getTagsDir(), (String) iconNames.get(position)).getPath();
      int resolution = 200, ratio = 40;
      // decodeScaled gets 200 and 40, the same arguments the icon select listeners use, so the
      // preview and the chosen icon are decoded alike.
      bitmap = ru.zalritia.android.geocam.coords.ImageUtils.decodeScaled(filePath, resolution, ratio);
    }
    if (bitmap == null) {
      int drawableRes = DrawableRes.group_icon;
      if (type == 1) {
        drawableRes = DrawableRes.tag_icon;
      } else if (type == 2) {
        drawableRes = DrawableRes.value_icon;
      }
      InputStream stream = App.openRawResource2(drawableRes);
      bitmap = BitmapFactory.decodeStream(stream);
      FileUtils.closeQuietly(stream);
    }
    holder.icon.setImageBitmap(bitmap);
    
    holder.label.setChecked(position == selected);
    
    return view;
  }
}
