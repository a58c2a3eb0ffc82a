/*
 * Holds one type row's icon, badge and label views, which TypeAdapter fills in when the row is
 * first inflated.
 */
package ru.zalritia.android.geocam;

import android.widget.CheckedTextView;
import android.widget.ImageView;

final class TypeItemViewHolder {
    ImageView iconView;
    ImageView badgeView;
    CheckedTextView labelView;
    final TypeAdapter adapter;

    TypeItemViewHolder(TypeAdapter adapter) {
        this.adapter = adapter;
    }
}
