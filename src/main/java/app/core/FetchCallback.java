package app.core;

/**
 * Where a data fetcher (ScheduledJob) delivers what it loaded, or why it could not.
 */
public interface FetchCallback {
    void onDataReady(Object data);

    void onLoadFailed(Exception e);
}
