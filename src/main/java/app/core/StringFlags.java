/*
 * Holds a list of names with two flags, included and excluded, both false until set.
 */
package app.core;

public final class StringFlags {
    public boolean included;
    public boolean excluded;
    public final String[] names;

    public StringFlags(String... strArr) {
        this.names = strArr;
    }
}
