package ru.zalritia.android.geocam;

import android.widget.TextView;

/**
 * View holder for description view.
 *
 */
final class ViewHolder {
  TextView nameView;
  TextView descriptionView;
}
