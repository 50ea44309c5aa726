/*
 * Holds one choice option as eight immutable fields: its id, display text, target edge and cid,
 * default and hidden flags, a condition string and a native action string. Equality and hashing
 * use all eight fields, so two choices built from the same values are interchangeable as map keys
 * or set members.
 */
package app.core;

public final class InteractiveChoice {
    public final long choiceId;
    public final boolean isDefault;
    public final boolean isHidden;
    public final String text;
    public final long targetEdgeId;
    public final long targetCid;
    public final String condition;
    public final String nativeAction;

    public InteractiveChoice(long choiceId, String text, long targetEdgeId, long targetCid, boolean isDefault, boolean isHidden, String condition, String nativeAction) {
        this.choiceId = choiceId;
        this.text = text;
        this.targetEdgeId = targetEdgeId;
        this.targetCid = targetCid;
        this.isDefault = isDefault;
        this.isHidden = isHidden;
        this.condition = condition;
        this.nativeAction = nativeAction;
    }

    /**
     * Compares fields in declaration-independent order and returns false at the first mismatch.
     * Longs and booleans use ==, and the three strings go through UtilsKt.areEqual.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InteractiveChoice)) {
            return false;
        }
        InteractiveChoice interactiveChoice = (InteractiveChoice) other;
        if (this.choiceId != interactiveChoice.choiceId) {
            return false;
        }
        if (!UtilsKt.areEqual(this.text, interactiveChoice.text)) {
            return false;
        }
        if (this.targetEdgeId != interactiveChoice.targetEdgeId) {
            return false;
        }
        if (this.targetCid != interactiveChoice.targetCid) {
            return false;
        }
        if (this.isDefault != interactiveChoice.isDefault) {
            return false;
        }
        if (this.isHidden != interactiveChoice.isHidden) {
            return false;
        }
        if (!UtilsKt.areEqual(this.condition, interactiveChoice.condition)) {
            return false;
        }
        return UtilsKt.areEqual(this.nativeAction, interactiveChoice.nativeAction);
    }

    /**
     * Folds fields in the same order as equals with multiplier 31. Each long becomes an int by
     * XOR-ing its high and low 32 bits. For example, choiceId 0x100000002 gives 0x100000003 and
     * casts to 3. Each boolean maps to 1231 or 1237, the values Boolean.hashCode uses.
     */
    @Override
    public final int hashCode() {
        long j = this.choiceId;
        int b = DrawableUtils.b(((((DrawableUtils.b(((int) ((j >>> 32) ^ j)) * 31, 31, this.text) + ((int) ((this.targetEdgeId >>> 32) ^ this.targetEdgeId))) * 31 + ((int) ((this.targetCid >>> 32) ^ this.targetCid))) * 31 + (this.isDefault ? 1231 : 1237)) * 31 + (this.isHidden ? 1231 : 1237)) * 31, 31, this.condition);
        return this.nativeAction.hashCode() + b;
    }

    /**
     * Lists every field in a fixed order as "InteractiveChoice(id=…, text=…, …)". The label for
     * choiceId is "id".
     */
    @Override
    public final String toString() {
        long j = this.choiceId;
        String str = this.text;
        long j2 = this.targetEdgeId;
        long j3 = this.targetCid;
        boolean z = this.isDefault;
        boolean z2 = this.isHidden;
        String str2 = this.condition;
        String str3 = this.nativeAction;
        StringBuilder o = DrawableUtils.o("InteractiveChoice(id=", j, ", text=", str);
        StringUtil.appendWithLong(o, ", targetEdgeId=", j2, ", targetCid=");
        o.append(j3);
        o.append(", isDefault=");
        o.append(z);
        o.append(", isHidden=");
        o.append(z2);
        o.append(", condition=");
        o.append(str2);
        o.append(", nativeAction=");
        o.append(str3);
        o.append(")");
        return o.toString();
    }
}
