/*
 * Sets the owner's progress dialog message to a resource string followed by a count, so done 3 of
 * total 10 appends " 3/10".
 */
package ru.zalritia.android.geocam.geoobjects;

import ru.zalritia.android.geocam.StringIds;

final class ProgressMessageRunnable implements Runnable
{
  final CreateGeoobjects owner;
  private final int done;
  private final int total;

  ProgressMessageRunnable(CreateGeoobjects owner, int done, int total)
  {
    this.owner = owner;
    this.done = done;
    this.total = total;
  }
  
  @Override
  public final void run() {
    StringBuilder builder = new StringBuilder();
    builder.append(owner.getResources().getString(StringIds.eN)).append(" ");
    builder.append(done).append("/").append(total);
    // progressDialog must already exist, as set by ShowProgressRunnable2, or this call throws.
    owner.progressDialog.setMessage(builder.toString());
  }
}
