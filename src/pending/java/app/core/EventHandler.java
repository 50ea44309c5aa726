/*
 * Base handler where handle is required and onEvent is an optional hook that does nothing.
 */
package app.core;

public abstract class EventHandler {

	/**
	 * One shared no-op instance.
	 */
	public static final NoOpHandler NO_OP = new NoOpHandler();

	public void onEvent(Event event) {
	}

	public abstract void handle(HandlerMessage msg);
}
