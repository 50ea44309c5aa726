package app.core;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Makes the windows of a source iterator one at a time: lists of size elements, each starting
 * step elements after the previous one. Windows at the end that come out short are made too, as
 * long as they hold an element; with step == size these are the chunks of the source.
 */
public final class WindowedStep {
    public final int size;
    public final int step;
    public final Iterator source;
    public BuilderIterator completion;
    private ArrayList buffer;
    private int skip;
    private boolean tail;

    public WindowedStep(int size, int step, Iterator source, BuilderIterator completion) {
        this.size = size;
        this.step = step;
        this.source = source;
        this.completion = completion;
        this.buffer = new ArrayList(size);
    }

    /** Hands the next window to completion; false once there is none. */
    public boolean advance() {
        int gap = step - size;
        if (gap >= 0) {
            // Windows do not overlap; the gap elements between them are skipped.
            while (source.hasNext()) {
                Object element = source.next();
                if (skip > 0) {
                    skip--;
                    continue;
                }
                buffer.add(element);
                if (buffer.size() == size) {
                    completion.yield(buffer);
                    buffer = new ArrayList(size);
                    skip = gap;
                    return true;
                }
            }
            if (!buffer.isEmpty()) {
                completion.yield(buffer);
                buffer = new ArrayList(size);
                return true;
            }
            return false;
        }
        // Overlapping windows: each keeps the elements after the first step of the previous one.
        while (!tail && source.hasNext()) {
            buffer.add(source.next());
            if (buffer.size() == size) {
                completion.yield(new ArrayList(buffer));
                buffer.subList(0, step).clear();
                return true;
            }
        }
        tail = true;
        if (buffer.size() > step) {
            completion.yield(new ArrayList(buffer));
            buffer.subList(0, step).clear();
            return true;
        }
        if (!buffer.isEmpty()) {
            completion.yield(new ArrayList(buffer));
            buffer.clear();
            return true;
        }
        return false;
    }
}
