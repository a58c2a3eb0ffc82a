/*
 * Caches a row's child views so getView looks them up only once per inflated row.
 */
package ru.zalritia.android.geocam.attribute;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder{
  TextView nameText;
  ImageView selectedMarker;
  TextView valueText;
  ImageView icon;
  CheckBox checkBox;
}
