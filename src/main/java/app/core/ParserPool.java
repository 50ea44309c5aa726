package app.core;

import java.util.ArrayDeque;

/**
 * Reusable GIF header parsers (kind 0): a decoder polls queue for one and gives it back with
 * release, which drops the parser's data and header first.
 */
public final class ParserPool {
    public final int kind;
    public final ArrayDeque queue = new ArrayDeque(0);

    public ParserPool(int kind) {
        this.kind = kind;
    }

    public final synchronized void release(ImageBuffer parser) {
        parser.data = null;
        parser.header = null;
        this.queue.offer(parser);
    }
}
