/*
 * Moves the cached object files into the current project's geoobjects folder, then closes the
 * dialog and finishes the owning screen. Each cached file is copied under the same name and then
 * removed from the cache, and the emptied cache folder is deleted last.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.coords.FileUtils;

final class SaveCacheClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;

  SaveCacheClickListener(CreateGeoobjects owner)
  {
    this.owner = owner;
  }
 
  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    // Save the Object Cache
    
    Context context = App.getContext();
    File cacheDir = new File(context.getCacheDir(), "objects");
    
    // When there is no cache folder, the project is left untouched, but the dialog still closes
    // and the screen still finishes.
    if (cacheDir.exists()) {
      // Delete project entries for objects that are no longer in the cache
      
      int numObjects = CreateGeoobjects.objectNames.size();
      
      for (int i = 0; i < numObjects; i++) {
        // For a name A, the file checked is A.gobj inside the objects folder under the app cache
        // directory.
        File file = new File(cacheDir, String.valueOf((String)CreateGeoobjects.objectNames.get(i)) + ".gobj");

        if (!file.exists()) {
          // The project folder is looked up from CreateGeoobjects.projectName.
          File projectDir = ProjectFiles.getGeoobjectsDirByName(CreateGeoobjects.projectName);
          File file2 = new File(projectDir.getPath(), String.valueOf((String)CreateGeoobjects.objectNames.get(i)) + ".gobj");
          file2.delete();
        }
      }
      
      // Move all cached entries into the project folder
      
      String[] children = cacheDir.list();

      if (children != null) {
        for (String string : children) {
          File file = new File(cacheDir, string);
          File projectDir = ProjectFiles.getGeoobjectsDirByName(CreateGeoobjects.projectName);
          // The cached file is deleted after the copy call returns, whatever that call did.
          FileUtils.copyFile(file, new File(projectDir.getPath(), string));
          file.delete();
        }
      }
    }
    // Runs whether or not the folder existed. A directory is only removed once it is empty.
    cacheDir.delete();
    
   dialog.cancel();
   owner.finish();
  }
}
