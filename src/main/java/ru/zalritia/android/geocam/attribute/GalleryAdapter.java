/*
 * Supplies list rows for tag files kept in the app's tags directory, where each item is a file
 * name. For each row, getView reuses or inflates a view holder and loads the file's parsed data
 * through AttributeCache. It then shows the name without its extension, the number of tags in the
 * file and an icon. The item whose name equals the constructor's directory name plus ".gtag" can
 * be drawn in green. A checkbox appears on each row only while a selection set has been supplied.
 */
package ru.zalritia.android.geocam.attribute;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import ru.zalritia.android.geocam.BitmapLoader;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.FileUtils;

public final class GalleryAdapter extends BaseAdapter {

  private Context context;
  /**
   * The caller's list is stored by reference, so addItem, setValue and removeItem also change that
   * list.
   */
  private ArrayList items;

  /**
   * Holds row positions as Integers. Null hides every checkbox; non-null shows them, checked where
   * the position is present.
   */
  private HashSet selectedPositions;

  private boolean highlightCurrent;

  private String gtagKey;

  public GalleryAdapter(Context ctx, ArrayList tags, boolean highlight, String dirName) {
    context = ctx;
    items = tags;
    highlightCurrent = highlight;
    gtagKey = dirName + ".gtag";
  }

  public final String getValue(int position) {
    return (String) items.get(position);
  }

  public final void setValue(int iter, String tag) {
    items.set(iter, tag);
  }

  public final void addItem(String tagName) {
    items.add(tagName);
  }

  public final void setSelectedPositions(HashSet selection) {
    selectedPositions = selection;
  }

  public final void removeItem(String tagName) {
    // Removes the first entry equal to the name, because a String argument selects
    // List.remove(Object) and not removal by index.
    items.remove(tagName);
  }

  public final int getCount() {
    return items.size();
  }

  public final Object getItem(int position) {
    return getValue(position);
  }

  /**
   * The id is just the position, so ids shift when items are added or removed.
   */
  public final long getItemId(int position) {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    final GroupTagItemHolder holder;
    View result = convertView;
    if (convertView == null) {
      final LayoutInflater layout = LayoutInflater.from(context);
      result = layout.inflate(LayoutIds.tagGalleryItem, parent, false);
      holder = new GroupTagItemHolder();
      holder.title = ((TextView) result.findViewById(ViewIds.itemTitle));
      holder.icon = ((ImageView) result.findViewById(ViewIds.itemIcon));
      holder.subtitle = ((TextView) result.findViewById(ViewIds.itemCount));
      holder.checkBox = ((CheckBox) result.findViewById(ViewIds.itemCheckBox));
      result.setTag(holder);
    } else {
      holder = (GroupTagItemHolder) result.getTag();
    }

    // A null result leaves the subtitle at "0" and skips the icon and the tag count.
    final TagFileData document = AttributeCache.get(new File(App.getTagsDir(), (String) items.get(position)));

    holder.title.setText(FileUtils.stripExtension((String) items.get(position)));
    holder.subtitle.setText("0");
    if (document != null) {
      final ImageView iconView = holder.icon;
      String icon = document.comment;
      Bitmap bitmap = null;
      // An empty comment or the literal "icon" means there is no custom image, so only other names
      // are decoded from the tags directory. A failed decode also falls back to the bundled
      // default.
      if (icon != null && icon.length() > 0) {
        if (!icon.equals("icon")) {
          final File target = new File(App.getTagsDir(), icon);
          bitmap = BitmapLoader.decodeScaledBitmap(target.getPath(), 64);
        }
      }
      if (bitmap == null) {
        final InputStream input = App.openRawResource2(DrawableIds.defaultTagIcon);
        bitmap = BitmapFactory.decodeStream(input);
        FileUtils.closeQuietly(input);
      }
      iconView.setImageBitmap(bitmap);
      if (document.tags != null) {
        holder.subtitle.setText(Integer.toString(document.tags.size()));
      }
    }

    // Both branches set a colour so that a recycled view does not keep the green of an earlier
    // row.
    if (highlightCurrent && ((String) items.get(position)).equals(gtagKey)) {
      holder.title.setTextColor(Color.GREEN);
    } else {
      holder.title.setTextColor(Color.WHITE);
    }
    if (selectedPositions != null) {
      holder.checkBox.setChecked(selectedPositions.contains(position));
      holder.checkBox.setVisibility(View.VISIBLE);
    } else {
      holder.checkBox.setVisibility(View.GONE);
    }

    return result;
  }
}
