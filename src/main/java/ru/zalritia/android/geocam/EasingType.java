package ru.zalritia.android.geocam;

/**
 * Selects which half of the curve BackInterpolator eases: start, end or both.
 */
public enum EasingType {
  IN, OUT, INOUT
}
