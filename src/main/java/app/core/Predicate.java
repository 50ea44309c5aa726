package app.core;

/**
 * A yes-or-no test of one value (Guava's Predicate under the app's name).
 */
public interface Predicate {
    boolean apply(Object input);
}
