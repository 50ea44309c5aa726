/*
 * Forwards the holder's currentState to each PlayerEvents listener it is invoked with, through
 * onStateChanged.
 */
package app.core;

public final class ConsumerAdapter implements ListenerAction {
   public final ExoPlayerHolder host;

   public ConsumerAdapter(ExoPlayerHolder host) {
      this.host = host;
   }

   @Override
   public void invoke(Object listener) {
      ((PlayerEvents)listener).onStateChanged(this.host.currentState);
   }
}
