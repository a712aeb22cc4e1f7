package com.welriren.imagenscomfrasesdeboanoite.libs;

import java.util.Random;

public class RandomHelper {

    private static final Random random = new Random();

    /**
     * A whole number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // The bound is max - min + 1, so randomInt(1, 6) gives 1 to 6; max below min throws.
        return min + random.nextInt(max - min + 1);
    }
}
