// Stand-in for OpenMap's com.bbn.openmap.MoreMath: holds only what ThemaMap calls.
package com.bbn.openmap;

/** Small numeric helpers. */
public class MoreMath {

    /** @return true if a and b differ by no more than epsilon. */
    public static boolean approximately_equal(float a, float b, float epsilon) {
        return Math.abs(a - b) <= epsilon;
    }
}
