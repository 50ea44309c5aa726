/*
 * Pairs any value with an int type tag; both are fixed at construction.
 */
package app.core;

public final class TypedValue2 {
    public final Object value;

    public final int type;

    public TypedValue2(int type, Object value) {
        this.value = value;
        this.type = type;
    }
}
