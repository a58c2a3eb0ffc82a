/*
 * Row views found once in newView and stored as the row's tag, so bindView does not look them up
 * again.
 */
package ru.zalritia.android.geocam.filter;

import android.widget.CheckBox;
import android.widget.TextView;

final class ViewHolder {
    CheckBox checkBox;
    TextView detail;
    TextView subtitle;
    TextView title;
    
    ViewHolder() {
    }
    
}
