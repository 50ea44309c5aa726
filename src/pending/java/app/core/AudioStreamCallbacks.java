/*
 * Attaches an AudioTrack stream event callback that runs on the handler of the looper current at
 * construction, so events arrive on that thread. registerCallback must come before
 * unregisterCallback for the same track. Unregistering also removes every message still queued on
 * the handler.
 */
package app.core;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

public final class AudioStreamCallbacks {
    public final Handler handler;
    public final AudioTrackCallback callback;
    public final AudioSinkHandle owner;

    public AudioStreamCallbacks(AudioSinkHandle audioSinkImpl) {
        this.owner = audioSinkImpl;
        // Looper.myLooper() is null on a thread without a looper, and building the Handler then
        // fails, so this object must be created on a looper thread.
        Handler looperHandler = new Handler(Looper.myLooper());
        this.handler = looperHandler;
        this.callback = new AudioTrackCallback(this);
    }

    public void registerCallback(AudioTrack audioTrack) {
        Handler handler = this.handler;
        // getClass() acts as a null check on the handler before it is wrapped as an executor.
        handler.getClass();
        audioTrack.registerStreamEventCallback(new HandlerExecutor(handler), this.callback);
    }

    public void unregisterCallback(AudioTrack audioTrack) {
        audioTrack.unregisterStreamEventCallback(this.callback);
        this.handler.removeCallbacksAndMessages((Object) null);
    }
}
