/*
 * Empty public class with only a no-argument constructor and no state.
 */
package ru.zalritia.android.geocam;

public final class Placeholder {
    public Placeholder() {
    }
}
