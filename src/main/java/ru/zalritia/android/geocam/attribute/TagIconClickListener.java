/*
 * Opens the icon picker for a tag. The image files from GroupTagsGalleryTab.listImageFiles feed an
 * IconListAdapter of type 1, so position 0 and undecodable files show the tag icon. A
 * TagIconSelectListener applies the pick to the given ImageView and preferences. A custom view
 * holding the title text is set on the builder.
 */
package ru.zalritia.android.geocam.attribute;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;

final class TagIconClickListener implements View.OnClickListener {
  final TagGallery gallery;
  
  private final SharedPreferences preferences;
  private final ImageView iconView;
  
  TagIconClickListener(TagGallery gallery, SharedPreferences preferences,
      ImageView iconView) {
    this.gallery = gallery;
    
    this.preferences = preferences;
    this.iconView = iconView;
  }
  
  public final void onClick(View v) {
    AlertDialog.Builder builder = new AlertDialog.Builder(gallery.context);
    // The adapter and the select listener share this one list object, so a clicked index names the
    // same file in both.
    ArrayList groups = GroupTagsGalleryTab.listImageFiles();
    IconListAdapter adapter = new IconListAdapter(gallery.context, groups, 1);
    builder.setAdapter(adapter, new TagIconSelectListener(this, groups, preferences, iconView));
    
    LayoutInflater inflater = LayoutInflater.from(gallery.context);
    View layout = inflater.inflate(LayoutIds.dialog_title, null);
    TextView titleView = (TextView) layout.findViewById(ru.zalritia.android.geocam.IdRes.dialog_title);
    titleView.setText(StringIds.choose_icon);
    
    builder.setView(layout);
    builder.show();
  }
}
