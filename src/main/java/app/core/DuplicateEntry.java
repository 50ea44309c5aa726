package app.core;

/**
 * A key that ResponseHolder.buildMap (the ImmutableMap builder) met twice, with the value it held
 * first and the value that came later. The build fails with duplicateKeyError().
 */
public final class DuplicateEntry {
    public final Object key;
    public final Object value;
    public final Object existing;

    public DuplicateEntry(Object key, Object value, Object existing) {
        this.key = key;
        this.value = value;
        this.existing = existing;
    }

    /**
     * For example key "a" with values 1 then 2 gives "Multiple entries with same key: a=2 and a=1".
     */
    public final IllegalArgumentException duplicateKeyError() {
        return new IllegalArgumentException("Multiple entries with same key: " + this.key + "=" + this.value
                + " and " + this.key + "=" + this.existing);
    }
}
