/*
 * Holds one entry made of an int id, a required label and an optional sub; equals, hashCode and
 * toString cover all three, and a null sub counts as a value.
 */
package app.core;

public final class PickerEntry {
    public final int id;
    public final String label;
    public final String sub;

    public PickerEntry(int id, String label, String sub) {
        // label is checked at construction, while sub may be null.
        UtilsKt.checkParameterIsNotNull("label", label);
        this.id = id;
        this.label = label;
        this.sub = sub;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PickerEntry)) {
            return false;
        }
        PickerEntry that = (PickerEntry) o;
        if (this.id != that.id) {
            return false;
        }
        if (!UtilsKt.areEqual(this.label, that.label)) {
            return false;
        }
        return UtilsKt.areEqual(this.sub, that.sub);
    }

    @Override
    public final int hashCode() {
        // The hash mixes id times 31 with label through DrawableUtils.mixHash and then adds the
        // hash of sub, or 0 when sub is null.
        return (this.sub == null ? 0 : this.sub.hashCode()) + DrawableUtils.mixHash(this.id * 31, 31, this.label);
    }

    @Override
    public final String toString() {
        return "PickerEntry(id=" + this.id + ", label=" + this.label + ", sub=" + this.sub + ")";
    }
}
