/*
 * Combines several model loaders into one. decode asks every loader that accepts the model for a
 * LoadData, keeps the first source key and wraps all their fetchers in one Fetcher. That Fetcher
 * runs one fetcher at a time with itself as the callback. A miss or failure moves it to the next
 * fetcher. After the last one fails, it reports a single exception that carries every recorded
 * cause.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind 2: the model loader the registry builds when several loaders take the same model and data
 * class. It handles a model when one of them does; its data comes from the first of their
 * fetchers that delivers, under the first loader's key.
 */
public final class MultiLoader implements ResourceDecoder2 {
    public final List loaders;
    public final EncodingResult exceptionListPool;
    public final int kind;

    public MultiLoader(List loaders, EncodingResult exceptionListPool, int kind) {
        this.loaders = loaders;
        this.exceptionListPool = exceptionListPool;
        this.kind = kind;
    }

    @Override
    public final boolean canHandle(Object model) {
        // True as soon as any loader accepts the model; an empty list gives false.
        for (Object loader : this.loaders) {
            if (((ResourceDecoder2) loader).canHandle(model)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final LoadData decode(Object model, int width, int height, Options options) {
        DigestUpdatable sourceKey = null;
        ArrayList fetchers = new ArrayList();
        for (Object item : this.loaders) {
            ResourceDecoder2 loader = (ResourceDecoder2) item;
            if (!loader.canHandle(model)) {
                continue;
            }
            LoadData loadData = loader.decode(model, width, height, options);
            if (loadData != null) {
                // Only the first non-null LoadData sets the key: if loader A declines and B and C
                // answer, the key is B's and the fetchers are [B, C].
                if (sourceKey == null) {
                    sourceKey = loadData.sourceKey;
                }
                fetchers.add(loadData.fetcher);
            }
        }
        // No loader produced a LoadData, so the caller sees no match.
        if (fetchers.isEmpty() || sourceKey == null) {
            return null;
        }
        return new LoadData(sourceKey, new Fetcher(fetchers));
    }

    /**
     * Tries each fetcher in turn until one delivers data; fails with every cause when none does.
     */
    public static final class Fetcher implements ScheduledJob, FetchCallback {
        public final List fetchers;
        public int current;
        public Priority priority;
        public FetchCallback callback;
        public ArrayList exceptions;
        public volatile boolean cancelled;

        public Fetcher(List fetchers) {
            this.fetchers = fetchers;
        }

        @Override
        public final void schedule(Priority priority, FetchCallback callback) {
            this.priority = priority;
            this.callback = callback;
            // Created only on the first call, so causes keep piling up across the repeated
            // schedule calls from startNext.
            if (this.exceptions == null) {
                this.exceptions = new ArrayList();
            }
            ((ScheduledJob) this.fetchers.get(this.current)).schedule(priority, this);
            // A cancel that came in while scheduling is issued again, so the fetcher just started
            // is cancelled too.
            if (this.cancelled) {
                cancel();
            }
        }

        @Override
        public final void cancel() {
            this.cancelled = true;
            for (Object fetcher : this.fetchers) {
                ((ScheduledJob) fetcher).cancel();
            }
        }

        @Override
        public final int getPriority() {
            // Taken from the first fetcher only, whichever one is running.
            return ((ScheduledJob) this.fetchers.get(0)).getPriority();
        }

        @Override
        public final void start() {
            for (Object fetcher : this.fetchers) {
                ((ScheduledJob) fetcher).start();
            }
        }

        @Override
        public final Class getJobClass() {
            return ((ScheduledJob) this.fetchers.get(0)).getJobClass();
        }

        @Override
        public final void onDataReady(Object data) {
            // Null data counts as a miss: the next fetcher is tried and no cause is recorded.
            if (data != null) {
                this.callback.onDataReady(data);
            } else {
                startNext();
            }
        }

        @Override
        public final void onLoadFailed(Exception e) {
            this.exceptions.add(e);
            startNext();
        }

        public final void startNext() {
            // Once cancelled, no other fetcher starts and the callback hears nothing more.
            if (this.cancelled) {
                return;
            }
            // With three fetchers, current goes 0, 1, 2; a miss at 2 reports the combined failure.
            if (this.current < this.fetchers.size() - 1) {
                this.current++;
                schedule(this.priority, this.callback);
                return;
            }
            Exception failure = new Exception("Fetch failed");
            for (Object cause : this.exceptions) {
                failure.addSuppressed((Exception) cause);
            }
            this.callback.onLoadFailed(failure);
        }
    }
}
