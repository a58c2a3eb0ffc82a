/*
 * Final class with no fields or methods; it defines no values.
 */
package ru.zalritia.android.geocam;

public final class Constants {
}
