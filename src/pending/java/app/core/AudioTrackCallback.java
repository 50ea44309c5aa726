/*
 * Receives stream events for an AudioTrack but acts only on the track that the owner currently
 * holds. A data request and a teardown both call drain on the output sink holder's drainer,
 * provided a sink exists and callbacks are enabled. An end of presentation only sets the owner's
 * presentationEnded flag.
 */
package app.core;

import android.media.AudioTrack;

public final class AudioTrackCallback extends AudioTrack.StreamEventCallback {
    public final AudioStreamCallbacks callbacks;

    public AudioTrackCallback(AudioStreamCallbacks audioStreamCallbacks) {
        callbacks = audioStreamCallbacks;
    }

    @Override // android.media.AudioTrack.StreamEventCallback
    public void onDataRequest(AudioTrack audioTrack, int i) {
        // Events from any track other than the owner's current one are dropped.
        if (!audioTrack.equals(callbacks.owner.audioTrack)) {
            return;
        }
        AudioSinkHandle owner = callbacks.owner;
        if (owner.outputSink != null && owner.callbacksEnabled) {
            // The sink's holder must be a MainHolder, or this cast throws.
            Drainable drainable = ((MainHolder) owner.outputSink.holder).drainer;
            if (drainable != null) {
                drainable.drain();
            }
        }
    }

    @Override // android.media.AudioTrack.StreamEventCallback
    public void onPresentationEnded(AudioTrack audioTrack) {
        if (!audioTrack.equals(callbacks.owner.audioTrack)) {
            return;
        }
        // Only sets the flag. Whatever reads it decides what happens next.
        callbacks.owner.presentationEnded = true;
    }

    @Override // android.media.AudioTrack.StreamEventCallback
    public void onTearDown(AudioTrack audioTrack) {
        if (!audioTrack.equals(callbacks.owner.audioTrack)) {
            return;
        }
        AudioSinkHandle owner = callbacks.owner;
        // The teardown path uses the same drain as a data request.
        if (owner.outputSink != null && owner.callbacksEnabled) {
            Drainable drainable = ((MainHolder) owner.outputSink.holder).drainer;
            if (drainable != null) {
                drainable.drain();
            }
        }
    }
}
