/*
 * Contract for a task that can be started and asked whether it is done.
 */
package app.core;

public interface Controllable {
    boolean isDone();

    void start();
}
