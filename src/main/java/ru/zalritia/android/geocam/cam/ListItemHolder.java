/*
 * Caches the text views of one list row so getView can reuse them without repeated lookups.
 */
package ru.zalritia.android.geocam.cam;

import android.widget.TextView;

final class ListItemHolder
{
  TextView titleView, countView, typeView, hintView, extraView, dateView, sizeView, statusView;
}
