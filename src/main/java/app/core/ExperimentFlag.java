package app.core;

/**
 * An image loader experiment switch, looked up by its class in the experiments (WorkerPool.entries):
 * when on, content-resolver streams are opened with their own file descriptor.
 */
public final class ExperimentFlag {
}
