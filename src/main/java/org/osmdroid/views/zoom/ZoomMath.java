package org.osmdroid.views.zoom;

public final class ZoomMath {

    // Counts how many times 1 must be doubled until it exceeds n.
    public static int floorLog2(float n) {
        // Returns the bit length of n truncated toward zero: 0 for n below 1, 1 for 1, 2 for 2 or
        // 3, 3 for 4 through 7.
        int i = 1;
        int log = 0;
        while (true) {
            if (i > n) {
                break;
            }
            i *= 2;
            log++;
        }
        return log;
    }
}
