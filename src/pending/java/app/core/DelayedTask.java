package app.core;

/**
 * Sends an analytics event for the player. Kind 0 sends event 1007. Any other kind sends 1013 and
 * then clears audioCounters.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final HandlerDispatcher connection;
    public final Callback5 listener;
    
    public DelayedTask(HandlerDispatcher connection, Callback5 listener, int kind) {
        this.kind = kind;
        this.connection = connection;
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        switch(kind) {
            case 0: {
                PlayerSurfaceCallbacks playerSurfaceCallbacks = connection.listener;
                int i = Util.SDK_INT;
                ExoPlayer2 player = playerSurfaceCallbacks.player;
                Callback5 listener = this.listener;
                Dispatcher dispatcher = player.analytics;
                TrackSnapshot eventTime = dispatcher.readingEventTime();
                dispatcher.send(eventTime, 1007, new Dispatch(eventTime, listener, 10));
                break;
            }
            default: {
                Callback5 listener = this.listener;
                // empty block only waits for pending updates on the counters
                synchronized(listener){
                }
                // The event is timed against the playing period, not the reading one.
                PlayerSurfaceCallbacks playerSurfaceCallbacks = connection.listener;
                int i = Util.SDK_INT;
                ExoPlayer2 player = playerSurfaceCallbacks.player;
                Dispatcher dispatcher = player.analytics;
                TrackSnapshot eventTime = dispatcher.eventTimeFor(dispatcher.periodTracker.playingPeriod);
                dispatcher.send(eventTime, 1013, new Task(eventTime, listener, 25));
                // Counters are dropped only after the event holding the listener is queued.
                player.audioCounters = null;
                break;
            }
        }
    }
}
