/*
 * Caches one file row's child views, so a recycled row skips the findViewById lookups.
 */
package ru.zalritia.android.geocam.maps;

import android.widget.CheckBox;
import android.widget.TextView;

final class FileListViewHolder
{
    TextView nameText;
    TextView infoText;
    TextView dateText;
    CheckBox selectBox;
}
