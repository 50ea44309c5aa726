/*
 * Successful auth result that carries the account's mid. Two results are equal when their mids
 * match, and the hash folds the mid's two halves as Long.hashCode does.
 */
package app.core;

public final class SuccessResult extends AuthResult {
    public final long mid;

    public SuccessResult(long mid) {
        super();
        this.mid = mid;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SuccessResult)) {
            return false;
        }
        return this.mid == ((SuccessResult) obj).mid;
    }

    @Override
    public final int hashCode() {
        long mid = this.mid;
        return (int) (mid ^ (mid >>> 32));
    }

    @Override
    public final String toString() {
        return "Success(mid=" + this.mid + ")";
    }
}
