/*
 * Handles a pick in the tag icon dialog. It records the chosen file name as the gallery's
 * lastIconPath and under the "last_icon_tags" preference, then shows that icon in the icon view.
 */
package ru.zalritia.android.geocam.attribute;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableRes;
import ru.zalritia.android.geocam.coords.FileUtils;

final class TagIconSelectListener implements DialogInterface.OnClickListener {
  final TagIconClickListener parent;
  
  private final ArrayList groups;
  private final ImageView iconView;
  private final SharedPreferences preferences;
  
  TagIconSelectListener(TagIconClickListener parent, ArrayList groups,
      SharedPreferences preferences, ImageView iconView) {
    this.parent = parent;
    
    this.groups = groups;
    this.preferences = preferences;
    this.iconView = iconView;
  }
  
  public final void onClick(DialogInterface dialog, int which) {
    parent.gallery.lastIconPath = (String) groups.get(which);
    // commit writes the preference synchronously, before the dialog closes.
    preferences.edit().putString("last_icon_tags", (String) groups.get(which)).commit();
    
    Bitmap bitmap = null;
    // Position 0 skips the file decode; it, and any file for which decodeScaled returns null, show
    // the raw tag_icon resource. The 200 and 40 arguments match the ones the adapter uses for its
    // previews.
    if (which != 0) {
      String filePath = new File(App.getTagsDir(), (String) groups.get(which)).getPath();
      bitmap = ru.zalritia.android.geocam.coords.ImageUtils.decodeScaled(filePath, 200, 40);
    }
    if (bitmap == null) {
      InputStream stream = App.openRawResource2(DrawableRes.tag_icon);
      bitmap = BitmapFactory.decodeStream(stream);
      FileUtils.closeQuietly(stream);
    }
    iconView.setImageBitmap(bitmap);
    dialog.cancel();
  }
}
