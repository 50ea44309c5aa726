package app.core;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the player loaded from one host while a stream plays: the bytes and the requests, counted
 * by TransferStatsListener kind 1 from the loader threads.
 */
public final class TransferStats {
    public final String host;
    public final AtomicLong byteCount = new AtomicLong();
    public final AtomicInteger requestCount = new AtomicInteger();

    public TransferStats(String host) {
        this.host = host;
    }
}
