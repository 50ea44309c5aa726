/*
 * Forwards each audio focus change to a Handler. It wraps the change code in a TaskRunnable4 with
 * mode 0 that refers back to this listener, so the change is handled on the handler's thread
 * rather than the caller's.
 */
package app.core;

import android.media.AudioManager;
import android.os.Handler;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioFocusManager owner;
    public final Handler handler;

    public AudioFocusListener(AudioFocusManager audioFocusManager, Handler handler) {
        owner = audioFocusManager;
        this.handler = handler;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        TaskRunnable4 audioFocusTask = new TaskRunnable4(focusChange, 0, this);
        handler.post(audioFocusTask);
    }
}
