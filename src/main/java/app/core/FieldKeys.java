package app.core;

/** Bundle field keys of numbered fields, several at once ({@link Util#intToKey} of each). */
public final class FieldKeys {

    private FieldKeys() {
    }

    public static String[] of(int... fields) {
        String[] keys = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            keys[i] = Util.intToKey(fields[i]);
        }
        return keys;
    }

    public static String[] intToKeys(int... fields) {
        return of(fields);
    }
}
