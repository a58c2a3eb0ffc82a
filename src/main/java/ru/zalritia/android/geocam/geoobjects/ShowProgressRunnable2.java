/*
 * Posted by ObjectLoaderThread: shows an indeterminate progress dialog that cannot be cancelled,
 * stores it on the owner, and then releases the loader's wait.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.app.ProgressDialog;

import ru.zalritia.android.geocam.StringIds;

final class ShowProgressRunnable2 implements Runnable
{
  final ObjectLoaderThread thread;

  ShowProgressRunnable2(ObjectLoaderThread t)
  {
    thread = t;
  }
  
  @Override
  public final void run()
  {
    ProgressDialog dialog = new ProgressDialog(thread.owner);
    dialog.setCancelable(false);
    dialog.setMessage(thread.owner.getString(StringIds.eN));
    dialog.setIndeterminate(true);
    dialog.show();
    thread.owner.progressDialog = dialog;

    // The latch is counted down only after progressDialog is assigned, so the waiting thread
    // resumes with the dialog already set.
    thread.owner.ready.countDown();
  }
}
