/*
 * Single shared instance of an ActionDispatcher subclass that adds no members.
 */
package app.core;

public final class NoOpAction extends ActionDispatcher {
    public static final NoOpAction instance = new NoOpAction();
}
