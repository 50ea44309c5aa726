/*
 * Carries an optional Throwable, with two shared instances that are built when the class loads.
 */
package app.core;

public final class ResultHolder2 {

    public final Throwable error;

    public static ResultHolder2 CANCELLED;
    public static ResultHolder2 NOT_CANCELLED;

    static {
        // When this flag is set, both shared fields stay null, so anything that reads them must
        // handle null.
        if (Flags.noSharedInstances) {
            NOT_CANCELLED = null;
            CANCELLED = null;
        } else {
            NOT_CANCELLED = new ResultHolder2(false, null);
            CANCELLED = new ResultHolder2(true, null);
        }
    }

    public ResultHolder2(boolean cancelled, Throwable error) {
        this.error = error;
    }
}
