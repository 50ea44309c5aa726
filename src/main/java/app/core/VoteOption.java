/*
 * Value holding a vote option's index, description text and count, with equality and hashing over
 * all three fields.
 */
package app.core;

public final class VoteOption {
    public final int index;
    public final String description;
    public final int count;
    /**
     * The constructor takes its arguments as index, count, description, which differs from the
     * field order.
     */
    public VoteOption(int index, int count, String description) {
        this.index = index;
        this.description = description;
        this.count = count;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VoteOption)) {
            return false;
        }
        VoteOption voteOption = (VoteOption) obj;
        if (index != voteOption.index) {
            return false;
        }
        // The description comparison goes through UtilsKt.areEqual, which is then followed by the
        // count check.
        if (!UtilsKt.areEqual(description, voteOption.description)) {
            return false;
        }
        return count == voteOption.count;
    }

    @Override
    public final int hashCode() {
        return DrawableUtils.hashWithString((index * 31), 31, description) + count;
    }

    @Override
    public final String toString() {
        // Produces text of the form VoteOption(idx=1, desc=..., cnt=5).
        StringBuilder builder = StringUtils.concatToBuilder("VoteOption(idx=", index, ", desc=", description, ", cnt=");
        return UiHelper.appendAndBuild(builder, count, ")");
    }
}
