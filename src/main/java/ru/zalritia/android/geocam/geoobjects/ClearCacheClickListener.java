/*
 * Deletes the cached objects folder when a dialog button is pressed, then cancels the dialog and
 * finishes the owning screen.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

import ru.zalritia.android.geocam.App;

final class ClearCacheClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;

  ClearCacheClickListener(CreateGeoobjects owner)
  {
    this.owner = owner;
  }
 
  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    // Clear the Object Cache
    
    Context context = App.getContext();
    File cacheDir = new File(context.getCacheDir(), "objects");
    String[] children = cacheDir.list();

    // list() returns null when the folder is missing or cannot be read, and then nothing is
    // deleted.
    if (children != null) {
      for (String string : children) {
        File file = new File(cacheDir, string);
        file.delete();
      }
    }
    // A directory is only removed once it is empty, which is why the loop above runs first.
    cacheDir.delete();
    
   dialog.cancel();
   owner.finish();
  }
}
