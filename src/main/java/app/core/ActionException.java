package app.core;

/**
 * Thrown where a branch over a closed set of values (a result kind, an ordinal) meets a value
 * none of its branches handles.
 */
public final class ActionException extends RuntimeException {
    public final int kind;

    public ActionException(int kind, boolean unused) {
        super("No branch matched (" + kind + ")");
        this.kind = kind;
    }
}
