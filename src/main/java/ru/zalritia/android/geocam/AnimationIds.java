/*
 * Constants holding the hide_bar and show_bar animation resource ids.
 */
package ru.zalritia.android.geocam;

/**
 * Animation resource ids.
 */
public final class AnimationIds {
    public static final int hide_bar = R.anim.hide_bar;
    public static final int show_bar = R.anim.show_bar;
}
