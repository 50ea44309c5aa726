/*
 * Checks which level each rule of DanmakuQualityFilter blocks at. The filter is built with the
 * chosen level, and check takes a time in seconds, a text and a sender. It returns a Verdict whose
 * minBlockedLevel is the lowest level that blocks the message, 0 for none, and whose actualBlocked
 * is the result at the chosen level. The filter keeps per-text and per-sender history across
 * calls.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The live danmaku quality filter: the level each rule blocks at, and the chosen level deciding. */
public final class DanmakuQualityFilterTest {

    @Test
    public void repeatWithinTenSecondsBlocksFromLevelTwo() {
        DanmakuQualityFilter filter = new DanmakuQualityFilter(2);
        assertFalse(filter.check(0.0, "this scene is great", "a").actualBlocked);
        // The same text from another sender 5 seconds later counts as a repeat, so sender does not
        // matter for this rule.
        Verdict again = filter.check(5.0, "this scene is great", "b");
        assertEquals(2, again.minBlockedLevel);
        assertTrue(again.actualBlocked);
        // Outside the window the same text passes again.
        assertFalse(filter.check(20.0, "this scene is great", "c").actualBlocked);
    }

    @Test
    public void burstOfOneSenderAndShortNoise() {
        DanmakuQualityFilter filter = new DanmakuQualityFilter(1);
        filter.check(0.0, "first message here", "s");
        filter.check(1.0, "second message here", "s");
        filter.check(2.0, "third message here", "s");
        // Four messages from one sender within 3 seconds make a burst whose rule first blocks at
        // level 2.
        Verdict fourth = filter.check(3.0, "fourth message here", "s");
        assertEquals(2, fourth.minBlockedLevel);
        // Level 1 only blocks spam runs.
        assertFalse(fourth.actualBlocked);
        assertTrue(filter.check(4.0, "aaaaaaaaaa", "t").actualBlocked);
        // A fresh filter at level 3 sees "666" with no history, so the block comes from the text
        // alone.
        Verdict noise = new DanmakuQualityFilter(3).check(0.0, "666", "u");
        assertEquals(3, noise.minBlockedLevel);
        assertTrue(noise.actualBlocked);
        assertEquals(0, new DanmakuQualityFilter(5).check(0.0, "a long and proper comment", "v").minBlockedLevel);
    }
}
