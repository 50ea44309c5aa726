/*
 * A value pair of trackId and flowData, both checked non-null at construction, with equality, hash
 * and text form built from the two strings.
 */
package app.core;

public final class Impression {
    public final String flowData;
    public final String trackId;

    public Impression(String trackId, String flowData) {
        UtilsKt.checkNotNullParameter("trackId", trackId);
        UtilsKt.checkNotNullParameter("flowData", flowData);
        this.trackId = trackId;
        this.flowData = flowData;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Impression)) {
            return false;
        }
        Impression impression = (Impression) obj;
        if (!UtilsKt.areEqual(this.trackId, impression.trackId)) {
            return false;
        }
        return UtilsKt.areEqual(this.flowData, impression.flowData);
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier scheme: trackId's hash times 31, plus flowData's hash.
        return this.flowData.hashCode() + (this.trackId.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Impression(trackId=" + this.trackId + ", flowData=" + this.flowData + ")";
    }
}
