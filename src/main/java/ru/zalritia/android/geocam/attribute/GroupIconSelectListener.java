/*
 * Handles a pick in the group icon dialog. It stores the chosen file name on the tab and under the
 * "last_icon_group" preference, then shows a scaled decode of that file in the icon view.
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

final class GroupIconSelectListener implements DialogInterface.OnClickListener {
  final GroupIconClickListener parent;
  
  private final ArrayList groups;
  private final ImageView iconView;
  private final SharedPreferences preferences;
  
  GroupIconSelectListener(GroupIconClickListener parent, ArrayList groups,
      SharedPreferences preferences, ImageView iconView) {
    this.parent = parent;
    
    this.groups = groups;
    this.preferences = preferences;
    this.iconView = iconView;
  }
  
  public final void onClick(DialogInterface dialog, int which) {
    parent.tab.lastIconName = (String) groups.get(which);
    // commit writes the preference synchronously, before the bitmap work and before the dialog
    // closes.
    preferences.edit().putString("last_icon_group", (String) groups.get(which)).commit();
    
    Bitmap bitmap = null;
    // Position 0 is never decoded from disk; it, and any file for which decodeScaled returns null,
    // show the raw group_icon resource instead. The 200 and 40 arguments match the ones the
    // adapter uses for its previews.
    if (which != 0) {
      String filePath = new File(App.getTagsDir(), (String) groups.get(which)).getPath();
      int resolution = 200, ratio = 40;
      bitmap = ru.zalritia.android.geocam.coords.ImageUtils.decodeScaled(filePath, resolution, ratio);
    }
    if (bitmap == null) {
      InputStream stream = App.openRawResource2(DrawableRes.group_icon);
      bitmap = BitmapFactory.decodeStream(stream);
      FileUtils.closeQuietly(stream);
    }
    iconView.setImageBitmap(bitmap);
    dialog.cancel();
  }
}
