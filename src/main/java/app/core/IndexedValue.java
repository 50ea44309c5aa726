/*
 * Pairs an int position with an arbitrary value, with equality over both parts and a toString
 * showing both.
 */
package app.core;

public final class IndexedValue {
    public final int index;
    public final Object value;

    public IndexedValue(int i, Object obj) {
        this.index = i;
        this.value = obj;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof IndexedValue) {
                IndexedValue indexedValue = (IndexedValue) obj;
                if (this.index == indexedValue.index && UtilsKt.areEqual(this.value, indexedValue.value)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        int i = this.index * 31;
        Object obj = this.value;
        // A null value contributes 0, so index 2 with a null value hashes to 2*31 = 62.
        return i + (obj != null ? obj.hashCode() : 0);
    }

    public String toString() {
        return "IndexedValue(index=" + this.index + ", value=" + this.value + ")";
    }
}
