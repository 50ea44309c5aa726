/*
 * A mutable box for one int, set at construction and changed directly.
 */
package app.core;

public class PositionHolder {
    public int value;

    public PositionHolder(int i) {
        this.value = i;
    }
}
