/*
 * Caches the six text views of one level row, looked up once when the row is inflated.
 */
package ru.zalritia.android.geocam.maps;

import android.widget.TextView;

final class MapsViewHolder
{
    TextView dateText;
    TextView nameText;
    TextView sizeText;
    TextView rateText;
    TextView volumeText;
    TextView distanceText;
}
