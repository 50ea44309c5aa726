/*
 * Unboxes each apply argument as a Character and hands the char to matches.
 */
package app.core;

public abstract class CharPredicate implements Predicate {
    @Override
    public final boolean apply(Object character) {
        return matches(((Character) character).charValue());
    }

    public abstract boolean matches(char character);
}
