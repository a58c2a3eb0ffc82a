/*
 * Handles a dialog button by checking the row index fixed at construction in the type adapter and
 * then cancelling the dialog. The clicked button's own index is ignored.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.content.DialogInterface;

final class SetSelectionClickListener implements DialogInterface.OnClickListener
{
  final CreateGeoobjects owner;
  private final ObjectTypeAdapter adapter;
  private final int which;

  SetSelectionClickListener(CreateGeoobjects owner, ObjectTypeAdapter adapter, int index)
  {
    this.owner = owner;
    this.adapter = adapter;
    which = index;
  }

  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    adapter.setSelectedIndex(which);
    dialog.cancel();
  }
}
