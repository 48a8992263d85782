/*
 * Stateless numeric helpers: finiteness and power-of-two tests, clamping with bounds in either
 * order, slicing ints into floats, the spread of two values, and rounding up to a multiple of 4.
 */
package com.selverel.geometry;

public class MathUtils {
    public static final String TAG;

    /**
     * Only the first two arguments are tested, and fewer than two throws.
     */
    public static boolean areFinite(final double... args) {
        return !Double.isInfinite(args[0]) && !Double.isNaN(args[0]) && !Double.isInfinite(args[1]) && !Double.isNaN(args[1]);
    }

    /**
     * Bounds may come in either order: clamp(12, 10, 0) gives 10 and clamp(-3, 10, 0) gives 0.
     */
    public static float clamp(final float value, final float fa, final float fb) {
        // equal bounds yield the second bound
        float r = fb;
        if (fa != fb) {
            float min;
            float max;
            if (fb > fa) {
                min = fa;
                max = fb;
            }
            else {
                min = fb;
                max = fa;
            }
            r = value;
            if (r > max) {
                r = max;
            }
            if (r < min) {
                r = min;
            }
        }
        return r;
    }

    public static float[] toFloatArray(final int[] examples, final int from, final int n) {
        final float[] out = new float[n];
        for (int i = 0; i < n; ++i) {
            out[i] = examples[i + from];
        }
        return out;
    }

    /**
     * Uses only d[0] and d[1], giving the population standard deviation over the mean. Example: 2
     * and 6 give mean 4, variance 4 and result 2/4 = 0.5.
     */
    public static double coefficientOfVariation(final double... d) {
        double sum = 0.0;
        for (int i = 0; i < 2; ++i) {
            sum += d[i];
        }
        final double mean = sum / 2.0;
        double sqSum = 0.0;
        for (int j = 0; j < 2; ++j) {
            final double shift = d[j] - mean;
            sqSum += shift * shift;
        }
        final double var = sqSum / 2.0;
        return Math.sqrt(var) / mean;
    }

    /**
     * Rounds log2 to the nearest integer and compares exactly. For 8, log2 is 3 and 2^3 = 8, so
     * true; for 6, log2 is about 2.58, rounds to 3, and 8 differs, so false.
     */
    public static boolean isPowerOfTwo(final double value) {
        final double logValue = Math.log(value);
        final double log2 = Math.log(2.0);
        final double nearestPower = Math.pow(2.0, Math.round(logValue / log2));
        return nearestPower == value;
    }

    /**
     * For non-negative input, 5 has remainder 1, so 5 - 1 + 4 = 8; exact multiples come back
     * unchanged.
     */
    public static int roundUpToMultipleOf4(final int value) {
        final int remainder = value % 4;
        int out = value;
        if (remainder != 0) {
            out = value - remainder + 4;
        }
        return out;
    }

    static {
        TAG = MathUtils.class.getSimpleName();
    }
}
