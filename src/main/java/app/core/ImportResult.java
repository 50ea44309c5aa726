/*
 * Carries the result of an import: how many nodes were added, how many were skipped, and an error
 * message that may be null.
 */
package app.core;

public final class ImportResult {
    public final int addedNodes;
    public final int skippedNodes;
    public final String errorMessage;

    public ImportResult(int addedNodes, int skippedNodes, String errorMessage) {
        this.addedNodes = addedNodes;
        this.skippedNodes = skippedNodes;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "ImportResult(" +
                "addedNodes=" + addedNodes + ", " +
                "skippedNodes=" + skippedNodes + ", " +
                "errorMessage=" + errorMessage +
                ")";
    }

    @Override
    public int hashCode() {
        int result = addedNodes;
        result = result * 31 + skippedNodes;
        // A null message adds 0. For example, 2 added, 1 skipped and no message give (2*31+1)*31 =
        // 1953.
        result = result * 31 + (errorMessage != null ? errorMessage.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ImportResult)) return false;
        ImportResult that = (ImportResult) other;
        if (this.addedNodes != that.addedNodes) return false;
        if (this.skippedNodes != that.skippedNodes) return false;
        // The counts are compared first, and the possibly null message goes through the helper
        // instead of its own equals.
        if (!UtilsKt.areEqual(this.errorMessage, that.errorMessage)) return false;
        return true;
    }
}
