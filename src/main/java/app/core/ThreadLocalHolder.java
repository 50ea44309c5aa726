package app.core;

import java.util.Random;

/**
 * A value per thread, made on the thread's first get: kind 0 is the thread's own Random
 * (RandomSource2).
 */
public final class ThreadLocalHolder extends ThreadLocal {
    public final int kind;

    public ThreadLocalHolder(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object initialValue() {
        return new Random();
    }
}
