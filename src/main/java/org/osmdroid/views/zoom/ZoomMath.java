package org.osmdroid.views.zoom;

public final class ZoomMath {

    // Counts how many times 1 must be doubled until it exceeds n, less one.
    public static int floorLog2(float n) {
        // Returns the floor of the base-2 logarithm of n: 0 for 1, 1 for 2 or 3, 2 for 4 through
        // 7, and -1 for n below 1.
        int i = 1;
        int log = 0;
        while (true) {
            if (i > n) {
                break;
            }
            i *= 2;
            log++;
        }
        return log - 1;
    }
}
