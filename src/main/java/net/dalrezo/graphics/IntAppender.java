package net.dalrezo.graphics;

/** IntAppender: appends integer strings into a StringBuilder. */
public class IntAppender {
    public static void appendInt(StringBuilder out, int number) {
        // Widened so that negating Integer.MIN_VALUE does not overflow.
        long value = number;
        if (value == 0) {
            out.append("0");
            return;
        }

        if (value < 0) {
            out.append("-");
            value = -value;
        }

        int startIndex = out.length();

        // Digits come out lowest first and each is inserted at startIndex, so 305 builds "5",
        // "05", "305", after any minus sign.
        while (value > 0) {
            out.insert(startIndex, (char)('0' + (int)(value % 10)));
            value /= 10;
        }
    }
}

// vim: tw=80 sw=4 expandtab
