/*
 * Single-method interface delivering an EventResult through onSuccess.
 */
package app.core;

public interface EventListener {

    void onSuccess(EventResult response);
}
