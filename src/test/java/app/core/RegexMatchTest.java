/*
 * Checks that RegexMatch, built from a matcher already on its first match plus the input, hands
 * back each later match through next() and null once none remain, and that an empty match moves
 * one character on so the stepping cannot stall.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Stepping from one regex match to the next (the step of Regex.findAll's match sequence). */
public final class RegexMatchTest {

    /**
     * Calls find(0) so the wrapper starts on the first match; its result is not checked, so
     * callers pass input that matches.
     */
    private static RegexMatch first(String regex, String input) {
        Matcher matcher = Pattern.compile(regex).matcher(input);
        matcher.find(0);
        return new RegexMatch(matcher, input);
    }

    @Test
    public void nextFindsTheFollowingMatchesThenNull() {
        RegexMatch match = first("d=\"([^\"]+)\"", "<path d=\"M0 0\"/><path d=\"L1 1\"/>");
        assertEquals("M0 0", match.getGroups().get(1));
        RegexMatch second = match.next();
        assertEquals("L1 1", second.getGroups().get(1));
        assertNull(second.next());
    }

    @Test
    public void anEmptyMatchStepsOneCharacterOn() {
        // x* matches empty at 0, then 1, then 2 (the end of "ab"); a fourth step finds nothing.
        RegexMatch match = first("x*", "ab");
        assertEquals("", match.getMatchedValue());
        assertEquals(1, match.next().matcher.start());
        assertEquals(2, match.next().next().matcher.start());
        assertNull(match.next().next().next());
    }
}
