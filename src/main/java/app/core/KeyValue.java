/*
 * Stores a string pair whose key is normalized as a language code on construction, so equality and
 * hashing use the normalized key.
 */
package app.core;

public final class KeyValue {
    public final String key;
    public final String value;

    static {
        Util.fieldKey(0);
        Util.fieldKey(1);
    }

    public KeyValue(String str, String str2) {
        this.key = androidx.media3.common.util.Util.normalizeLanguageCode(str);
        this.value = str2;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || KeyValue.class != obj.getClass()) {
            return false;
        }
        KeyValue keyValue = (KeyValue) obj;
        return Util.areEqual(this.key, keyValue.key) && Util.areEqual(this.value, keyValue.value);
    }

    public int hashCode() {
        // Calls value.hashCode() directly, so value must be non-null here, while a null key just
        // adds 0.
        int hashCode = this.value.hashCode() * 31;
        String str = this.key;
        return (str != null ? str.hashCode() : 0) + hashCode;
    }
}
