/*
 * Holds a request's option values in a HashMap keyed by Option; since Option compares by key
 * alone, two Option objects with the same key share one entry, and equality and hashing follow the
 * map's contents.
 */
package app.core;

import java.util.HashMap;

/**
 * The options a request sets. get falls back to the option's default value.
 */
public final class Options {
    public final HashMap values = new HashMap();

    public final Object get(Option option) {
        // containsKey decides rather than a null test, so an option stored with the value null
        // yields null instead of its default.
        return this.values.containsKey(option) ? this.values.get(option) : option.defaultValue;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Options) {
            return this.values.equals(((Options) obj).values);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public final String toString() {
        return "Options{values=" + this.values + "}";
    }
}
