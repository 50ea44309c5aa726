package app.core;

/**
 * kind 0 reports decoderStats through a fresh snapshot with event 1015. Any other kind reports it
 * with event 1020, using the current state, and then drops the player surface.
 */
public final class SyncTask implements Runnable {
    public final int kind;
    public final HandlerDispatcher owner;
    public final DecoderStats request;

    public SyncTask(HandlerDispatcher handlerDispatcher, DecoderStats decoderStats, int kind) {
        this.kind = kind;
        this.owner = handlerDispatcher;
        this.request = decoderStats;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                HandlerDispatcher handlerDispatcher = this.owner;
                DecoderStats decoderStats = this.request;
                PlayerSurfaceCallbacks playerSurfaceCallbacks = handlerDispatcher.listener;
                int sdkInt = PlayerUtil.SDK_INT;
                Dispatcher dispatcher = playerSurfaceCallbacks.player.dispatcher;
                EventSnapshot snapshot = dispatcher.createSnapshot();
                dispatcher.sendEvent(snapshot, 1015, new AddedCallback(snapshot, decoderStats, 1));
                return;
            }
            default: {
                HandlerDispatcher handlerDispatcher = this.owner;
                DecoderStats decoderStats = this.request;
                // Acquire the lock so updates made by other threads are visible before reporting.
                synchronized (decoderStats) {
                }
                PlayerSurfaceCallbacks playerSurfaceCallbacks = handlerDispatcher.listener;
                int sdkInt = PlayerUtil.SDK_INT;
                ExoPlayer2 exoPlayer2 = playerSurfaceCallbacks.player;
                Dispatcher dispatcher = exoPlayer2.dispatcher;
                // Unlike kind 0, this snapshot is built from the dispatcher's current state.
                EventSnapshot snapshot = dispatcher.createEventSnapshot(dispatcher.stateHolder.current);
                dispatcher.sendEvent(snapshot, 1020, new AddedCallback(snapshot, decoderStats, 0));
                // The surface is cleared only after the event has been sent.
                exoPlayer2.surface = null;
                return;
            }
        }
    }
}
