/*
 * Supplies random numbers from the calling thread's ThreadLocalRandom; nextInt returns a value
 * from from (inclusive) to until (exclusive) and throws IllegalArgumentException unless from is
 * below until.
 */
package app.core;

import java.util.concurrent.ThreadLocalRandom;

import java.util.Random;

public final class ThreadLocalRandomProvider extends RandomGenerator {
    @Override // app.core.RandomGenerator
    public final int nextInt(int from, int until) {
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override // app.core.RandomGenerator
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }
}
