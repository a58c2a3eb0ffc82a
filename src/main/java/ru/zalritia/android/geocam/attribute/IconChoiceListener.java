/*
 * Handles a tap in the icon choice list. The chosen name is stored on the gallery as iconName and
 * saved under "last_icon_val", which the add-value dialog reads back as its starting icon. The
 * preview is redrawn before the list is closed.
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
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.ImageUtils;

final class IconChoiceListener implements DialogInterface.OnClickListener {

  private final ArrayList icons;
  private final SharedPreferences prefs;
  private final ImageView preview;

  final TagDialogOpener owner;

  IconChoiceListener(TagDialogOpener o, ArrayList iconPaths, SharedPreferences _prefs, ImageView imagePreview) {
    owner = o;
    icons = iconPaths;
    prefs = _prefs;
    preview = imagePreview;
  }

  public final void onClick(DialogInterface dialog, int which) {
    owner.gallery.iconName = (String) icons.get(which);
    // commit() writes the preference synchronously, so a later add dialog reads this choice.
    prefs.edit().putString("last_icon_val", (String) icons.get(which)).commit();
    Bitmap bitmap = null;
    // Entry 0 never loads a file. It, like any failed decode, shows the bundled default value
    // icon.
    if (which != 0) {
      File iconImage = new File(App.getTagsDir(), (String) icons.get(which));
      bitmap = ImageUtils.decodeScaled(iconImage.getPath(), 200, 40);
    }
    if (bitmap == null) {
      final InputStream input = App.openRawResource2(DrawableIds.defaultValueIcon);
      bitmap = BitmapFactory.decodeStream(input);
      FileUtils.closeQuietly(input);
    }
    preview.setImageBitmap(bitmap);
    dialog.cancel();
  }
}
