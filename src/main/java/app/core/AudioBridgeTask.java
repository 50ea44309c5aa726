/*
 * Performs one audio bridge operation on whatever thread runs it, using the bridge's player,
 * stream server and logger. Kind 0 tears the playback chain down and rebuilds it: it releases the
 * player, stops the WAV stream server and empties its PCM queue. It then restarts the server with
 * the bridge's sample rate and channel count and attaches the result. Kind 2 starts the player,
 * and kind 1 and every other kind pause it if it is playing. Exceptions from the player calls are
 * swallowed, so a player in a bad state turns the task into a no-op.
 */
package app.core;

import android.media.MediaPlayer;
import android.util.Log;

import java.net.ServerSocket;

// Runs one of several audio bridge actions selected by kind: rebuild, pause, start.
public final class AudioBridgeTask implements Runnable {
    /**
     * 0 rebuilds and 2 starts playback; any other value pauses.
     */
    public final int kind;
    public final AudioBridge bridge;

    public AudioBridgeTask(AudioBridge pcmAudioBridge, int i) {
        this.kind = i;
        this.bridge = pcmAudioBridge;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AudioBridge pcmAudioBridge = this.bridge;
                // An inactive bridge makes the rebuild a no-op.
                if (pcmAudioBridge.active) {
                    LogOverlay logger = pcmAudioBridge.logger;
                    if (logger != null) {
                        logger.info("audio bridge  seek 稳定 → 重建");
                    }
                    try {
                        MediaPlayer mediaPlayer = pcmAudioBridge.player;
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                    } catch (Exception ignored) {
                    }
                    // The field is cleared even when release threw, so the old player is not
                    // reused.
                    pcmAudioBridge.player = null;
                    WavStreamServer wavStreamServer = pcmAudioBridge.server;
                    // The running flag drops before the socket closes; closing a ServerSocket
                    // makes a thread blocked in accept throw.
                    wavStreamServer.running = false;
                    try {
                        ServerSocket serverSocket = wavStreamServer.serverSocket;
                        if (serverSocket != null) {
                            serverSocket.close();
                        }
                    } catch (Exception ignored) {
                    }
                    wavStreamServer.serverSocket = null;
                    // Buffered PCM from before the rebuild is dropped, so the new stream starts
                    // empty.
                    wavStreamServer.pcmQueue.clear();
                    try {
                        pcmAudioBridge.attach(pcmAudioBridge.server.start(pcmAudioBridge.sampleRate, pcmAudioBridge.channelCount));
                        return;
                    } catch (Throwable th) {
                        Log.w("PcmAudioBridge", "rebuild failed", th);
                        LogOverlay failureLogger = pcmAudioBridge.logger;
                        if (failureLogger != null) {
                            failureLogger.error("audio bridge  重建失败 " + th.getClass().getSimpleName() + " " + th.getMessage());
                        }
                        // After a failed rebuild the bridge is marked inactive, so later kind 0
                        // tasks skip it.
                        pcmAudioBridge.active = false;
                        return;
                    }
                }
                return;
            case 1:
                try {
                    MediaPlayer mediaPlayer = this.bridge.player;
                    if (mediaPlayer != null) {
                        // pause is only called while the player is playing, and any exception,
                        // such as one from an illegal player state, is caught.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 2:
                try {
                    MediaPlayer mediaPlayer = this.bridge.player;
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            default:
                try {
                    MediaPlayer mediaPlayer = this.bridge.player;
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
