/*
 * Static helpers that fetch the AudioManager from a context and register or unregister an audio
 * device callback on it.
 */
package app.core;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Minimal semantic facade for audio device callback registration.
 */
public abstract class AudioDeviceCallbacks {
    /**
     * The handler chooses the thread the callback runs on, and a null handler means the main
     * looper.
     */
    public static void registerCallback(Context context, AudioDeviceCallback audioDeviceCallback, Handler handler) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, handler);
    }

    /**
     * Pass the instance that was registered, since removal matches by that callback object.
     */
    public static void unregisterCallback(Context context, AudioDeviceCallback audioDeviceCallback) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
    }
}
