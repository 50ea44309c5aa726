/*
 * Serializable holder for a Throwable, printed as Failure(cause). Two instances are equal when
 * UtilsKt.areEqual accepts their causes.
 */
package app.core;

import java.io.Serializable;

public final class ErrorResult implements Serializable {
    public final Throwable cause;

    public ErrorResult(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object other) {
        // Any object that is not an ErrorResult, null included, is unequal.
        if (other instanceof ErrorResult) {
            Throwable otherCause = ((ErrorResult) other).cause;
            if (UtilsKt.areEqual(this.cause, otherCause)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return cause.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + cause + ")";
    }
}
