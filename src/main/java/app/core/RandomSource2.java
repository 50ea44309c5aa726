/*
 * Hands out the Random kept in randomHolder, and fails if the holder yields null.
 */
package app.core;

import java.util.Random;

public final class RandomSource2 extends RandomGenerator {
    public final ThreadLocalHolder randomHolder = new ThreadLocalHolder(0);

    @Override
    public final Random getRandom() {
        Object obj = this.randomHolder.get();
        UtilsKt.checkNotNullParam("get(...)", obj);
        return (Random) obj;
    }
}
