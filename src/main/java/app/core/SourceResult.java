package app.core;

import java.util.Collections;
import java.util.List;

/**
 * The mirror URLs chosen for one stream. The first retryPolicy URLs are the stream's own hosts;
 * HedgedDownload prefers those hosts (its primaryCount) before the added mirrors.
 */
public final class SourceResult {
    /** No mirrors: the stream is read straight from the upstream source. */
    public static final SourceResult EMPTY = new SourceResult(0, Collections.EMPTY_LIST);

    public final int retryPolicy;
    public final List urls;

    public SourceResult(int retryPolicy, List urls) {
        this.retryPolicy = retryPolicy;
        this.urls = urls;
    }
}
