/*
 * Confirms the group name dialog: mode 1 renames the current group file and any other mode imports
 * a new one, both using the tab's last chosen icon.
 */
package ru.zalritia.android.geocam.attribute;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.StringIds;

final class GroupTagSaveListener implements DialogInterface.OnClickListener {
  final GroupTagsGalleryTab tab;
  
  private final int mode;
  private final EditText input;
  
  GroupTagSaveListener(GroupTagsGalleryTab tab, EditText input, int mode) {
    this.tab = tab;
    
    this.input = input;
    this.mode = mode;
  }
  
  public final void onClick(DialogInterface dialog, int which) {
    App.hideKeyboard(tab, input);
    String name = input.getText().toString();
    File newFile = new File(App.getTagsDir(), name + ".gtag");
    
    // A name clashes only when a ".gtag" file with that name exists and the name differs from the
    // current group's, so saving "Trees" unchanged while editing "Trees" passes. On a clash the
    // dialog is cancelled and rebuilt in the same mode.
    if (newFile.exists() && !tab.groupName.equals(name)) {
      Toast toast = Toast.makeText(tab.appContext,
          tab.getString(StringIds.group_exists), Toast.LENGTH_LONG);
      toast.show();
      dialog.cancel();
      tab.refreshDialog(mode);
    } else {
      if (mode == 1) {
        tab.renameTagFile(tab.groupName, name, tab.lastIconName);
      } else {
        tab.importTagFile(name, tab.lastIconName);
      }
      dialog.cancel();
    }
  }
}
