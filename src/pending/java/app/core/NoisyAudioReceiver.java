/*
 * Listens for the audio-becoming-noisy broadcast and, instead of acting inside onReceive, posts
 * itself to the given Handler. run then calls the player's updatePlayWhenReady with false when the
 * session reports playing, so the change happens on the handler's thread.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public final class NoisyAudioReceiver extends BroadcastReceiver implements Runnable {
    public final PlaybackSession session;
    public final Handler handler;
    public final PlayerSurfaceCallbacks player;

    public NoisyAudioReceiver(PlaybackSession session, Handler handler,
                              PlayerSurfaceCallbacks player) {
        this.session = session;
        this.handler = handler;
        this.player = player;
    }

    @Override
    public final void onReceive(Context context, Intent intent2) {
        Intent intent = intent2;
        if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
            handler.post(this);
        }
    }

    // runs on the handler after an AUDIO_BECOMING_NOISY broadcast
    @Override
    public final void run() {
        if (session.playing) {
            // Only a playing session is touched, so a noisy event while playback is already
            // stopped changes nothing.
            player.player.updatePlayWhenReady(-1, 3, false);
        }
    }
}
