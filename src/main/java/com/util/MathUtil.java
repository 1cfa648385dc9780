/*
 * Static numeric helpers: easing steps toward a target, non-negative modulo, random picks from one
 * shared Random, list shuffling and plane distance.
 */
package com.util;

import java.util.ArrayList;
import java.util.Random;

public final class MathUtil {

    private static final LogTag TAG = Log2.newTag(MathUtil.class, 365628234);

    private static final Random random = new Random();

    /**
     * Each call covers 1/speed of the remaining gap: from 0 to 10 at speed 4 returns 2.5, and a
     * step smaller than tolerance snaps to the target.
     */
    public static float moveTowardFloat(final float from, final float to, final float speed, final float tolerance) {
        final double delta = to - from;
        if (delta != 0) {
            final double step = delta / speed;
            if ((step < tolerance) && (step > -tolerance)) {
                // remains under precision limit, just jump there
                return to;
            }
            return (float)(from + step);
        } else {
            return from;
        }
    }

    public static long moveTowardLong(final long from, final long to, final long speed) {
        final long delta = to - from;
        if (delta != 0) {
            // delta / speed is long division, so from 0 to 10 at speed 4 steps by 2, and any gap
            // smaller than speed snaps to the target.
            final double step = delta / speed;
            if ((step < 1) && (step > -1)) {
                return to;
            }
            return (long)(from + step);
        } else {
            return from;
        }
    }

    public static int positiveMod(final int base, final int divisor) {
        // Java's % keeps the sign of base, so -7 mod 3 starts at -1 and becomes 2.
        int mod = base % divisor;
        while (mod < 0) {
            mod += divisor;
        }
        return mod;
    }

    public static int randomInt(final int below) {
        // The result lies in 0 to below - 1; below must be positive.
        return Math.abs(random.nextInt() % below);
    }

    public static boolean randomChance() {
        return randomInt(100) < 50;
    }

    public static void shuffle(final ArrayList list) {
        if (list.size() > 1) {
            for (int i = 0; i < list.size(); ++i) {
                // Each of size() rounds moves a random element to a random position.
                final Object swap = list.remove(randomInt(list.size()));
                list.add(randomInt(list.size()), swap);
            }
        }
    }

    private MathUtil() {
        // static use only, non-instantiable
    }

    public static float distance(final float x1, final float y1, final float x2, final float y2) {
        final float dx = x1 - x2;
        final float dy = y1 - y2;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    public static float absDifference(final float a, final float b) {
        return Math.abs(a - b);
    }
}
