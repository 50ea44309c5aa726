/*
 * Holds two ints and, when a receives a BC, calls its z with them in order.
 */
package app.core;

public final class rh implements Fr {
    public final int i;
    public final int j;

    public rh(int i, int j) {
        this.i = i;
        this.j = j;
    }

    @Override
    public final void a(Object o) {
        int j = this.j;
        ((BC) o).z(i, j);
    }
}
