/*
 * Plain mutable style settings held by a logo project; the style listeners write these fields
 * directly and then redraw the preview.
 */
package ru.zalritia.android.geocam.logo;

public final class LogoStyle {
    public int alpha = 0;
    public int color = -16777216;
    public boolean enabled = false;
    public int fontIndex = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int shadowRadius = -1;
}
