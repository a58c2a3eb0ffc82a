/*
 * Turns the delete dialog's buttons into a result code for DeleteDialog. Negative passes 0,
 * positive passes -1, and any other button, such as neutral, is ignored.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;

final class DeleteDialogClickListener implements DialogInterface.OnClickListener {
  final DeleteDialog dialog;
  
  DeleteDialogClickListener(final DeleteDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(final DialogInterface di, final int which) {
    switch (which) {
    case DialogInterface.BUTTON_NEGATIVE:
      dialog.handleResult(0);
      break;
    case DialogInterface.BUTTON_POSITIVE:
      dialog.handleResult(-1);
      break;
    default:
    }
  }
}
