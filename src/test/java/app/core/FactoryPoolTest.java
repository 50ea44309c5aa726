package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The image loader's factory pool (EncodingResult kind 1, what ActionDispatcher.createPool builds). */
public final class FactoryPoolTest {

    /** A pooled object with a release guard, as LockedResource is. */
    static final class Guarded implements SourceProvider {
        final ReleaseGuard guard = new ReleaseGuard();

        @Override
        public ReleaseGuard getSource() {
            return guard;
        }
    }

    @Test
    public void makesNewOnlyWhenEmptyAndMarksReleasedWhilePooled() {
        int[] made = {0};
        EncodingResult pool = new EncodingResult(new SynchronizedPool(1), () -> {
            made[0]++;
            return new Guarded();
        });
        Guarded first = (Guarded) pool.acquire();
        assertEquals(1, made[0]);
        assertFalse(first.guard.released);

        assertTrue(pool.release(first));
        assertTrue(first.guard.released);
        // The released instance comes back (in use again) instead of a new one.
        assertSame(first, pool.acquire());
        assertFalse(first.guard.released);
        assertEquals(1, made[0]);

        // An empty pool makes a new one; a full pool refuses the extra instance.
        Guarded second = (Guarded) pool.acquire();
        assertNotSame(first, second);
        assertEquals(2, made[0]);
        assertTrue(pool.release(first));
        assertFalse(pool.release(second));
    }
}
