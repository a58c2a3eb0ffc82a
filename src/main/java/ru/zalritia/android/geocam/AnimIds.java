/*
 * Animation resource ids from R as constants; fade_in and fadeIn, and fade_out and fadeOut, hold
 * the same ids.
 */
package ru.zalritia.android.geocam;

/**
 * Animation resource ids.
 */
public final class AnimIds {
    public static final int fade_in = R.anim.fade_in;
    public static final int fade_out = R.anim.fade_out;
    public static final int fadeIn = R.anim.fade_in;
    public static final int fadeOut = R.anim.fade_out;
    public static final int hideAnim = R.anim.hide_anim;
    public static final int showAnim = R.anim.show_anim;
}
