/*
 * Cancel-button handler for the color dialog that does nothing, so the stored color stays
 * unchanged.
 */
package ru.zalritia.android.geocam;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
  final ColorPreferenceClickListener owner;
  
  NoOpClickListener(final ColorPreferenceClickListener owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // nothing.
  }
}
