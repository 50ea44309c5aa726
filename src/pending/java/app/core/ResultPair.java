package app.core;

import androidx.media3.common.Format;

/**
 * Immutable pair of a Format and a Task. Neither is checked for null.
 */
public final class ResultPair {
    public final Format first;
    public final Task second;

    public ResultPair(Format first, Task second) {
        this.first = first;
        this.second = second;
    }
}
