/*
 * Closes the owner's progress dialog and then shows managed dialog 3.
 */
package ru.zalritia.android.geocam.geoobjects;

final class DismissProgressRunnable implements Runnable
{
  final CreateGeoobjects owner;

  DismissProgressRunnable(CreateGeoobjects owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    owner.progressDialog.cancel();
    
    // removeDialog drops the cached instance, so showDialog builds dialog 3 anew rather than
    // reusing its old contents.
    owner.removeDialog(3);
    owner.showDialog(3);
  }
}
