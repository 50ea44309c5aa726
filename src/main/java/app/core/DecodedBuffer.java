package app.core;

import java.util.List;

/**
 * A whole subtitle sample decoded at once: every batch of timed cues (TimedCues) the parser
 * produced for it, in the order it produced them.
 */
public final class DecodedBuffer {
    public final List cues;

    public DecodedBuffer(List cues) {
        this.cues = cues;
    }
}
