/*
 * Receives the outcome of a scheduled load: onLoaded with the data and a cached source, or
 * onLoadFailed with the exception.
 */
package app.core;

public interface LoadCallback {

    void onLoaded(DigestUpdatable source, Object data, ScheduledJob job, int sourceType, DigestUpdatable cachedSource);

    void onLoadFailed(DigestUpdatable source, Exception e, ScheduledJob job, int sourceType);
}
