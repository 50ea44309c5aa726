package app.core;

import java.util.HashMap;

/**
 * The image loader's experiment switches, gathered before the loader is built
 * (PipelineConfig.maxThreads): entries maps an experiment's class to its setting. The app turns
 * none on.
 */
public final class WorkerPool {
    public final int kind;
    public final HashMap entries = new HashMap();

    public WorkerPool(int kind) {
        this.kind = kind;
    }
}
