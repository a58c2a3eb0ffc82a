/*
 * Opens the icon picker for a tag group. The image files from GroupTagsGalleryTab.listImageFiles
 * feed an IconListAdapter of type 0, so position 0 and undecodable files show the group icon. The
 * choice goes to a GroupIconSelectListener, which updates the given ImageView and preferences. A
 * custom view holding the title text is set on the builder before the dialog is shown.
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

final class GroupIconClickListener implements View.OnClickListener {
  final GroupTagsGalleryTab tab;
  
  private final SharedPreferences preferences;
  private final ImageView iconView;
  
  GroupIconClickListener(GroupTagsGalleryTab tab, SharedPreferences preferences,
      ImageView iconView) {
    this.tab = tab;
    
    this.preferences = preferences;
    this.iconView = iconView;
  }
  
  public final void onClick(View v) {
    AlertDialog.Builder builder = new AlertDialog.Builder(tab.appContext);
    // The adapter and the select listener share this one list object, so a clicked index names the
    // same file in both.
    ArrayList groups = GroupTagsGalleryTab.listImageFiles();
    IconListAdapter adapter = new IconListAdapter(tab.appContext, groups, 0);
    builder.setAdapter(adapter, new GroupIconSelectListener(this, groups, preferences, iconView));
    
    LayoutInflater inflater = LayoutInflater.from(tab.appContext);
    View layout = inflater.inflate(LayoutIds.dialog_title, null);
    TextView titleView = (TextView) layout.findViewById(ru.zalritia.android.geocam.IdRes.dialog_title);
    titleView.setText(StringIds.choose_icon);
    
    builder.setView(layout);
    builder.show();
  }
}
