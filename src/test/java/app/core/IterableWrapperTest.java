/*
 * Walks every match of a regex over a small SVG string through IterableWrapper's iterator and
 * checks that both path data strings arrive in document order, after which hasNext is false.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/** The regex match sequence (IterableWrapper kind 1: DispatchTask2's first find, then each next match). */
public final class IterableWrapperTest {

    @Test
    public void findsEveryPathOfAnSvgInOrder() {
        String svg = "<svg><path d=\"M0 0L1 1\"/><path d=\"M2 2\"/></svg>";
        IterableWrapper matches = new IterableWrapper(new DispatchTask2(new RegexPattern("d=\"([^\"]+)\""), svg, 29));
        List found = new ArrayList();
        Iterator it = matches.iterator();
        while (it.hasNext()) {
            // Group 1 is the d attribute's value, captured without its quotes.
            found.add(((RegexMatch) it.next()).getGroups().get(1));
        }
        assertEquals(2, found.size());
        assertEquals("M0 0L1 1", found.get(0));
        assertEquals("M2 2", found.get(1));
        assertFalse(it.hasNext());
    }
}
