/*
 * Caches the views of one group list row so they are looked up once per row.
 */
package ru.zalritia.android.geocam.attribute;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class GroupTagItemHolder {
  CheckBox checkBox;
  ImageView icon;
  TextView subtitle, title;
}
