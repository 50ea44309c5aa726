package app.core;

/**
 * Small shared helpers under the name some files use.
 */
public final class ExecutorUtils {
    private ExecutorUtils() {
    }

    /**
     * Cancels the executor's tasks at once (running ones are interrupted) and waits up to five
     * seconds for them to end; then cancels again and waits once more.
     */
    public static void shutdownAndAwait(java.util.concurrent.ExecutorService executor) {
        executor.shutdownNow();
        try {
            java.util.concurrent.TimeUnit seconds = java.util.concurrent.TimeUnit.SECONDS;
            if (!executor.awaitTermination(5, seconds)) {
                executor.shutdownNow();
                if (!executor.awaitTermination(5, seconds)) {
                    throw new RuntimeException("Failed to shutdown");
                }
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }
}
