/*
 * Holds one icon row's label and image so getView skips repeated lookups.
 */
package ru.zalritia.android.geocam.attribute;

import android.widget.CheckedTextView;
import android.widget.ImageView;

final class IconViewHolder {
  CheckedTextView label;
  ImageView icon;
}
