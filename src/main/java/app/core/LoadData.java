package app.core;

import java.util.Collections;
import java.util.List;

/**
 * What a model loader gives for one model: the key the data is cached under (plus any other
 * keys it may be cached under) and the fetcher that loads the data.
 */
public final class LoadData {
    public final DigestUpdatable sourceKey;
    public final List alternateKeys;
    public final ScheduledJob fetcher;

    public LoadData(DigestUpdatable sourceKey, ScheduledJob fetcher) {
        this(sourceKey, Collections.emptyList(), fetcher);
    }

    public LoadData(DigestUpdatable sourceKey, List alternateKeys, ScheduledJob fetcher) {
        if (sourceKey == null || alternateKeys == null || fetcher == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.sourceKey = sourceKey;
        this.alternateKeys = alternateKeys;
        this.fetcher = fetcher;
    }
}
