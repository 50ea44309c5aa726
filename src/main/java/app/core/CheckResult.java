/*
 * Holds the outcome of an update check as an immutable value: a flag, optional release info and
 * optional error text, with value-based equality, hashing and a readable string form. The
 * constructor's int argument is a bit mask that can blank out the info or error before either is
 * stored.
 */
package app.core;

public final class CheckResult {
    public final boolean hasUpdate;
    public final UpdateInfo2 info;
    public final String error;

    /**
     * A mask value of 2 in i forces info to null and a value of 4 forces error to null; for
     * example, i = 6 keeps only hasUpdate.
     */
    public CheckResult(boolean hasUpdate, UpdateInfo2 releaseInfo, String error, int i) {
        releaseInfo = (i & 2) != 0 ? null : releaseInfo;
        error = (i & 4) != 0 ? null : error;
        this.hasUpdate = hasUpdate;
        this.info = releaseInfo;
        this.error = error;
    }

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            boolean bl;
            if (object instanceof CheckResult && this.hasUpdate == ((CheckResult) object).hasUpdate && UtilsKt.areEqual(this.info, ((CheckResult)object).info) && UtilsKt.areEqual(this.error, ((CheckResult)object).error)) {
                bl = true;
            } else {
                bl = false;
            }
            if (!bl) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int n = (this.hasUpdate ? 1231 : 1237) * 31;
        n = (n + (this.info == null ? 0 : this.info.hashCode())) * 31;
        return n + (this.error != null ? this.error.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return DrawableUtils.appendAndBuild(new StringBuilder("CheckResult(hasUpdate=").append(this.hasUpdate).append(", info=").append(this.info)
                .append(", error="), this.error, ")");
    }
}
