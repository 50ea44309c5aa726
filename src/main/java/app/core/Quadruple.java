/*
 * Holds four int values that are set once in the constructor and read through public final fields.
 */
package app.core;

public final class Quadruple {
    public final int first;
    public final int second;
    public final int third;
    public final int fourth;

    public Quadruple(int first, int second, int third, int fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
