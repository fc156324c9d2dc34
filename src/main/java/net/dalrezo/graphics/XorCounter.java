package net.dalrezo.graphics;

import java.util.Random;

/** XorCounter: stores an int masked with a random mask and a global seed. */
public class XorCounter {
    private int stored, mask;
    private static int seed = 0;
    private Random random = new Random();
    
    public XorCounter() {
        ensureSeeded();
        setValue(0);
    }

    public XorCounter (int value) {
        ensureSeeded();
        setValue(value);
    }

    public int getValue() {
        // Undoes setValue since x ^ x = 0: with value 5, mask 3 and seed 1, stored is 7, and 7 ^ 3
        // ^ 1 is 5.
        return stored ^ mask ^ seed;
    }

    public void setValue(int value) {
        refreshMask();
        // The seed is static and shared, so changing it later changes what getValue returns.
        stored = mask ^ value ^ seed;
    }

    public static void setSeed(int seed) {
        // 0 has no effect on Xor, force nonzero
        XorCounter.seed = (seed != 0) ? seed : (seed + 1);
    }

    public void ensureSeeded() {
        // Constructors throw until setSeed has run once.
        if (seed == 0)
                throw new RuntimeException();
    }

    public void refreshMask() {
        mask = random.nextInt();
    }
}

// vim: tw=80 sw=4 expandtab
