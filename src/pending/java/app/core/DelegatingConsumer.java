package app.core;

/**
 * Passes the stored id and the two states to a {@link PlayerEvents} listener.
 */
public final class DelegatingConsumer implements Consumer {

  public final int id;
  public final EventState from;

  public final EventState to;

  public DelegatingConsumer(int id, EventState from, EventState to) {
    this.id = id;
    this.from = from;
    this.to = to;
  }

  /**
   * listener must be a PlayerEvents, or the cast throws ClassCastException.
   */
  @Override
  public void accept(Object listener) {
    ((PlayerEvents) listener).onEvent(this.id, from, to);
  }
}
