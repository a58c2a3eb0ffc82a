/*
 * Supplies rows for a list of TagInfo entries. Each row shows the tag's icon and name, plus its
 * type label from the tag_types array followed by its count in parentheses. When a set of checked
 * positions is given, every row shows a checkbox that is ticked for positions in that set; without
 * a set the checkboxes are hidden. Views are recycled through a TagViewHolder kept as the view
 * tag.
 */
package ru.zalritia.android.geocam.attribute;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ArrayIds;
import ru.zalritia.android.geocam.BitmapLoader;
import ru.zalritia.android.geocam.DrawableRes;
import ru.zalritia.android.geocam.IdRes;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.coords.FileUtils;

public final class TagListAdapter extends BaseAdapter {
  
  private Context context;
  private ArrayList items;
  /**
   * Null means the rows are not in selection mode. Otherwise the set holds row positions, and the
   * adapter keeps the caller's set itself rather than a copy.
   */
  private HashSet checkedPositions;
  private String[] typeLabels;
  
  public TagListAdapter(Context context, ArrayList items) {
    this.context = context;
    this.items = items;
    this.typeLabels = context.getResources().getStringArray(ArrayIds.tag_types);
  }
  
  public final ArrayList getItems() {
    return items;
  }
  
  public final TagInfo getTag(int position) {
    return (TagInfo) items.get(position);
  }
  
  /**
   * Replaces the list without notifying observers, so the caller must notify the adapter before
   * the list redraws.
   */
  public final void setItems(ArrayList items) {
    this.items = items;
  }
  
  public final void setCheckedPositions(HashSet checkedPositions) {
    this.checkedPositions = checkedPositions;
  }
  
  public final int getCount() {
    return items.size();
  }
  
  public final Object getItem(int position) {
    return getTag(position);
  }
  
  public final long getItemId(int position) {
    return position;
  }
  
  public final View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    TagViewHolder holder;
    if (view == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      int layoutRes = LayoutIds.tag_list_item;
      view = inflater.inflate(layoutRes, parent, false);
      
      holder = new TagViewHolder();
      holder.title = (TextView) view.findViewById(IdRes.tag_name);
      holder.icon = (ImageView) view.findViewById(IdRes.tag_icon);
      holder.count = (TextView) view.findViewById(IdRes.tag_type);
      holder.checkBox = (CheckBox) view.findViewById(IdRes.tag_check);
      view.setTag(holder);
    } else {
      holder = (TagViewHolder) view.getTag();
    }
    
    Bitmap bitmap = null;
    String iconPath = getTag(position).iconPath;
    // An empty path, or the literal "icon", counts as no custom icon. Those paths, and files that
    // fail to decode at 64, get the bundled tag_icon.
    if (iconPath != null && iconPath.length() > 0 && !iconPath.equals("icon")) {
      String filePath = new File(App.getTagsDir(), iconPath).getPath();
      int resolution = 64;
      bitmap = BitmapLoader.decodeScaledBitmap(filePath, resolution);
    }
    if (bitmap == null) {
      InputStream stream = App.openRawResource2(DrawableRes.tag_icon);
      bitmap = BitmapFactory.decodeStream(stream);
      FileUtils.closeQuietly(stream);
    }
    holder.icon.setImageBitmap(bitmap);
    
    holder.title.setText(getTag(position).name);
    // labelIndex must be a valid index into the tag_types array; for example, index 1 with count 3
    // renders as the second label followed by "(3)".
    holder.count.setText(typeLabels[getTag(position).labelIndex] + "(" +
        Integer.toString(getTag(position).count) + ")");
    if (checkedPositions != null) {
      holder.checkBox.setChecked(checkedPositions.contains(position));
      holder.checkBox.setVisibility(View.VISIBLE);
    } else {
      holder.checkBox.setVisibility(View.GONE);
    }
    return view;
  }
}
