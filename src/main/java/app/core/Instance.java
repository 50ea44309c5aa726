/*
 * Singleton subclass of ActionDispatcher, exposed only through INSTANCE.
 */
package app.core;

public final class Instance extends ActionDispatcher {
    public static final Instance INSTANCE = new Instance();
}
