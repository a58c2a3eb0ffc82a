/*
 * Asks the UI thread to show a progress dialog, loads objects from the file on this thread, and
 * then waits on the owner's ready latch.
 */
package ru.zalritia.android.geocam.geoobjects;

import java.io.File;

final class ObjectLoaderThread extends Thread
{
  final CreateGeoobjects owner;
  private final File inputFile;

  ObjectLoaderThread(CreateGeoobjects owner, File file)
  {
    this.owner = owner;
    inputFile = file;
  }
  
  @Override
  public final void run()
  {
    owner.runOnUiThread(new ShowProgressRunnable2(this));
    CreateGeoobjects.loadObjects(owner,inputFile);
    try {
      // Waits until ShowProgressRunnable2 counts the latch down. An interrupt simply ends the
      // wait.
      owner.ready.await();
    }
    catch (InterruptedException localInterruptedException) {}
  }
}
