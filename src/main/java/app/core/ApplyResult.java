/*
 * Immutable result value pairing an error message with the number of items applied, with equality,
 * hashing and a text form over both fields.
 */
package app.core;

public final class ApplyResult {
    public final String errorMessage;
    public final int itemsApplied;

    public ApplyResult(String str, int i) {
        this.errorMessage = str;
        this.itemsApplied = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ApplyResult)) {
            return false;
        }
        ApplyResult applyResult = (ApplyResult) obj;
        if (!UtilsKt.areEqual(this.errorMessage, applyResult.errorMessage)) {
            return false;
        }
        return this.itemsApplied == applyResult.itemsApplied;
    }

    @Override
    public final int hashCode() {
        String str = this.errorMessage;
        // A null message hashes as 0, so (null, 3) gives 3, while ("x", 3) gives 120 * 31 + 3 =
        // 3723.
        return ((str != null ? str.hashCode() : 0) * 31) + this.itemsApplied;
    }

    @Override
    public final String toString() {
        return "ApplyResult(errorMessage=" + this.errorMessage + ", itemsApplied=" + this.itemsApplied + ")";
    }
}
