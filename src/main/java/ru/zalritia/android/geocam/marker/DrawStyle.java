/*
 * Mutable style record with up to five lengths, angles, colors and paints.
 */
package ru.zalritia.android.geocam.marker;

import android.graphics.Paint;

public final class DrawStyle implements Cloneable {
    public float scale;

    public int count;

    public float offset;

    public float[] lengths = new float[5];
    public float[] angles  = new float[5];
    public int[] colors    = new int[5];
    public Paint[] paints  = new Paint[5];
    
    public Paint basePaint;

    @Override
    public final Object clone() throws CloneNotSupportedException {
        DrawStyle clone = (DrawStyle) super.clone();
        // The arrays are copied, so changing a slot in one copy leaves the other alone, but the
        // Paint objects and basePaint stay shared.
        clone.lengths = lengths.clone();
        clone.angles = angles.clone();
        clone.colors = colors.clone();
        clone.paints = paints.clone();
        return clone;
    }
}
