/*
 * Holds one tag row's views so getView looks them up once per row.
 */
package ru.zalritia.android.geocam.attribute;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class TagViewHolder {
  ImageView icon;
  TextView count, title;
  CheckBox checkBox;
}
