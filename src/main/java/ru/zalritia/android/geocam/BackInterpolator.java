/*
 * Maps animation progress through a back easing curve that dips below 0 or rises past 1 before
 * settling, picked by the EasingType given at construction. getInterpolation reads type and
 * amplitude on each call and computes the curve in closed form, keeping no other state.
 */
package ru.zalritia.android.geocam;

import android.view.animation.Interpolator;

/**
 * Back-type easing. The curve overshoots by an amount set by amplitude, and 0
 * falls back to 1.70158.
 */
public final class BackInterpolator implements Interpolator {
  private EasingType type;
  private float amplitude;
  
  public BackInterpolator(final EasingType type) {
    this.type = type;
    amplitude = 2;
  }
  
  @Override
  public final float getInterpolation(float input) {
    float result = 0;
    if (type == EasingType.IN) {
      final float a = amplitude;
      final float s = a == 0 ? 1.70158f : a;
      // The constructor sets amplitude to 2, so s is 2 here: input 0.5 gives (3*0.5 - 2)*0.25 =
      // -0.125, a dip below the start.
      result = ((s + 1) * input - s) * (input * input);
    } else if (type == EasingType.OUT) {
      final float a = amplitude;
      final float s = a == 0 ? 1.70158f : a;
      input -= 1;
      // Input 0.5 shifts to -0.5, giving 0.25*(3*-0.5 + 2) + 1 = 1.125, which overshoots the end.
      result = input * input * ((s + 1) * input + s) + 1;
    } else if (type == EasingType.INOUT) {
      final float a = amplitude;
      final float s = a == 0 ? 1.70158f : a;
      input *= 2;
      if (input < 1) {
        result = 0.5f * (input * input * ((((float) (s * 1.525)) + 1) * input - ((float) (s * 1.525))));
      } else {
        input -= 2;
        result = 0.5f * (input * input * ((((float) (s * 1.525)) + 1) * input + ((float) (s * 1.525))) + 2);
      }
    }
    // A type that matches none of the three branches, null included, yields 0.
    return result;
  }
}
