/*
 * Callback through which a picker reports each newly chosen color.
 */
package ru.zalritia.android.geocam;

public interface ColorChangeListener {
  void onColorChanged(final int color);
}
