package app.core;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

/**
 * The audio compatibility bridge: the player's decoded PCM (copied by PcmBridgeSink) is served as
 * an endless WAV stream by server, and an Android MediaPlayer plays that stream instead of the
 * player's own audio output. MediaPlayer calls run on the main thread (handler).
 */
public final class AudioBridge {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final WavStreamServer server = new WavStreamServer();
    /** Where the bridge's steps are logged (the player's log overlay), or null. */
    public final LogOverlay logger;
    /** Rebuilds the MediaPlayer once seeking has settled (posted 400 ms after the last flush). */
    public final AudioBridgeTask flushTask = new AudioBridgeTask(this, 0);
    public MediaPlayer player;
    /** Set once the WAV server runs (from the first audio format). */
    public volatile boolean started;
    /** The flush right after the server starts is not a seek: it is skipped. */
    public volatile boolean skipNextFlush;
    /** Set while the bridge plays through a MediaPlayer; a failed rebuild clears it. */
    public volatile boolean active;
    /** Whether the prepared MediaPlayer starts at once (the player plays) or holds. */
    public volatile boolean startWhenReady;
    /** Whether the video player is meant to play; the player listener sets it. */
    public volatile boolean playing;
    public volatile int sampleRate = 44100;
    public volatile int channelCount = 2;

    public AudioBridge(LogOverlay logger) {
        this.logger = logger;
    }

    /** Plays the WAV stream at url through a new MediaPlayer, started once prepared if playing. */
    public final void attach(String url) throws IOException {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build());
        mediaPlayer.setOnPreparedListener(new AudioBridgePreparedListener(this));
        mediaPlayer.setOnErrorListener(new AudioBridgeErrorListener(this));
        mediaPlayer.setDataSource(url);
        startWhenReady = playing;
        player = mediaPlayer;
        active = true;
        mediaPlayer.prepareAsync();
    }

    /** Main thread: the server started at url, so the MediaPlayer is attached to it. */
    public final void send(String url) {
        try {
            attach(url);
        } catch (Exception e) {
            Log.w("PcmAudioBridge", "attach failed", e);
            active = false;
            if (logger != null) {
                logger.error("audio bridge  MediaPlayer " + e.getClass().getSimpleName() + " " + e.getMessage());
            }
        }
    }

    /** Stops the MediaPlayer and the server; the bridge is done. */
    public final void release() {
        active = false;
        started = false;
        handler.removeCallbacks(flushTask);
        MediaPlayer mediaPlayer = player;
        player = null;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
        }
        server.running = false;
        try {
            if (server.serverSocket != null) {
                server.serverSocket.close();
            }
        } catch (Exception ignored) {
        }
        server.serverSocket = null;
        server.pcmQueue.clear();
    }
}
