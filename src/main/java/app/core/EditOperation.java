/*
 * Describes one edit as a type code, two positions and an optional payload. equals and hashCode
 * agree that a one-step move is the same edit in either direction, and toString prints a short
 * debug form.
 */
package app.core;

public final class EditOperation {
    public int type;
    public int startPos;
    public int endPos;
    public Object payload;

    public EditOperation(int type, int startPos, int endPos, Object payload) {
        this.type = type;
        this.startPos = startPos;
        this.endPos = endPos;
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EditOperation)) return false;
        EditOperation eo = (EditOperation) other;
        if (this.type != eo.type) return false;
        // A move (type 8) between adjacent positions matches its reverse whatever the payloads
        // are: s=3,c=4 equals s=4,c=3.
        if (this.type == 8 && Math.abs(this.endPos - this.startPos) == 1
                && this.endPos == eo.startPos
                && this.startPos == eo.endPos) {
            return true;
        }
        if (this.endPos != eo.endPos) return false;
        if (this.startPos != eo.startPos) return false;
        if (this.payload != null) {
            return this.payload.equals(eo.payload);
        }
        return eo.payload == null;
    }

    @Override
    public final int hashCode() {
        int result = this.type;
        // Hashing the min and then the max gives swapped positions the same hash, which the move
        // rule in equals needs. The payload is left out of the hash.
        result = result * 31 + Math.min(this.startPos, this.endPos);
        result = result * 31 + Math.max(this.startPos, this.endPos);
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Uses the identity hash in hex, so two equal operations still print differently. Codes 1,
        // 2, 4 and 8 print as add, rm, up and mv; any other code prints ??.
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append("[");
        String opName;
        switch (this.type) {
            case 1: opName = "add"; break;
            case 2: opName = "rm"; break;
            case 4: opName = "up"; break;
            case 8: opName = "mv"; break;
            default: opName = "??"; break;
        }
        sb.append(opName);
        sb.append(",s:").append(this.startPos).append("c:").append(this.endPos);
        sb.append(",p:").append(this.payload).append("]");
        return sb.toString();
    }
}
