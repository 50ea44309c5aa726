/*
 * Mutable list of longs with a capacity, five by default, and first and last timestamps.
 */
package app.core;

import java.util.ArrayList;

public final class RollingWindow {
    public final ArrayList<Long> items = new ArrayList<>();
    public int capacity = 5;
    public long firstTimestamp = 0;
    public long lastTimestamp = 0;
}
