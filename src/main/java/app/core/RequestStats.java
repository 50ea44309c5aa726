/*
 * Holds request, success, failure and retry counts as volatile ints, plus a concurrent map and an
 * atomic counter, for access from several threads.
 */
package app.core;

import java.util.concurrent.ConcurrentHashMap;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestStats {

    public volatile int requestCount;
    public volatile int successCount;
    public volatile int failureCount;
    public volatile int retryCount;
    public final ConcurrentHashMap entries = new ConcurrentHashMap<>();
    public final AtomicInteger counter = new AtomicInteger();
}
