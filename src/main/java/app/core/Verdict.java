/*
 * Value type giving a blocking decision: a minimum blocked level, whether the item was actually
 * blocked, and a reasons string. equals, hashCode and toString cover all three fields.
 */
package app.core;

public final class Verdict {
    public final boolean actualBlocked;
    public final int minBlockedLevel;
    public final String reasons;

    /**
     * reasons must not be null; checkParameterIsNotNull rejects it before any field is set.
     */
    public Verdict(int minBlockedLevel, String reasons, boolean actualBlocked) {
        UtilsKt.checkParameterIsNotNull("reasons", reasons);
        this.minBlockedLevel = minBlockedLevel;
        this.actualBlocked = actualBlocked;
        this.reasons = reasons;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Verdict) {
                Verdict verdict = (Verdict) obj;
                if (this.minBlockedLevel == verdict.minBlockedLevel) {
                    if (this.actualBlocked == verdict.actualBlocked) {
                        if (UtilsKt.areEqual(this.reasons, verdict.reasons)) {
                            return true;
                        }
                        return false;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the standard Boolean hash values 1231 and 1237. For example, level 2 and blocked
        // true give (62+1231)*31 = 40083, plus reasons.hashCode().
        int i = ((this.minBlockedLevel * 31) + (this.actualBlocked ? 1231 : 1237)) * 31;
        return i + this.reasons.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Verdict(minBlockedLevel=");
        stringBuilder.append(this.minBlockedLevel);
        stringBuilder.append(", actualBlocked=");
        stringBuilder.append(this.actualBlocked);
        stringBuilder.append(", reasons=");
        stringBuilder.append(this.reasons);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
