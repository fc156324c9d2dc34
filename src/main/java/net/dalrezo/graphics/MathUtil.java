package net.dalrezo.graphics;

/** MathUtil: simple math helpers. */
public class MathUtil {
    public static float ratio(float value, float part, float rest) {
        // Scales value by part's share of part + rest: ratio(100, 1, 3) is 25.
        return value * part / (part + rest);
    }

    public static int randomBelow(int maxExclusive) {
        // Math.random is in [0, 1), so for a positive bound the result lies between 0 and
        // maxExclusive - 1.
        return (int)(Math.random() * maxExclusive);
    }

    public static int randomInRange(int minInclusive, int maxExclusive) {
        return minInclusive + randomBelow(maxExclusive - minInclusive);
    }

    /**
     * Expects minValue <= maxValue; otherwise a value below minValue still returns minValue.
     */
    public static int clamp(int value, int minValue, int maxValue) {
        if (value < minValue)
            return minValue;
        if (value > maxValue)
            return maxValue;
        return value;
    }

    public static boolean isBitSet(int data, int pos) {
        return (data & (1 << pos)) != 0;
    }
}

// vim: tw=80 sw=4 expandtab
