package app.core;

import java.util.Random;

/**
 * A random source backed by a java.util.Random (the thread's own, see RandomSource.implementation):
 * raw ints and bits come from it.
 */
public abstract class RandomGenerator extends RandomSource {
    public abstract Random getRandom();

    @Override
    public int nextRawInt() {
        return getRandom().nextInt();
    }

    /** The top bitCount bits of a random int (0 for a bit count of 0). */
    @Override
    public int nextBits(int bitCount) {
        return (getRandom().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
