/*
 * Holds a type row's label and its two icon views so that a recycled row needs no new lookups.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.widget.CheckedTextView;
import android.widget.ImageView;

final class ObjectTypeHolder 
{
  CheckedTextView labelView;
  ImageView iconView;
  ImageView selectedIconView;
}
