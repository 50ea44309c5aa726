package app.core;

/**
 * The state of an account's local watch history after a sync step (ViewUtils.syncHistory) or when
 * looked up (ViewUtils.cacheState): cached once the first full sync has finished; bootstrapped when
 * this step finished it; added counts the rows the step stored; failed when the site could not be
 * read (what is stored is kept).
 */
public final class SyncResult {
    public final boolean cached;
    public final boolean bootstrapped;
    public final boolean failed;
    public final int added;

    public SyncResult(boolean cached, boolean bootstrapped, boolean failed, int added) {
        this.cached = cached;
        this.bootstrapped = bootstrapped;
        this.failed = failed;
        this.added = added;
    }
}
