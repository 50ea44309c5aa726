/*
 * Watches an AudioTrack's routing and forwards each non-null routed device to the observer. The
 * constructor registers the listener on a Handler built from the calling thread's Looper. release
 * unregisters the listener and nulls the field, and onRoutingChanged checks that field, so
 * callbacks that arrive after release do nothing.
 */
package app.core;

import android.media.AudioRouting;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

public final class AudioRoutingMonitor {
    public final AudioTrack audioTrack;
    public final ObserverHost observer;
    public AudioRoutingListener routingListener;

    public AudioRoutingMonitor(AudioTrack audioTrack, ObserverHost observerHost) {
        this.audioTrack = audioTrack;
        this.observer = observerHost;
        this.routingListener = new AudioRoutingListener(this);
        Handler handler = new Handler(Looper.myLooper());
        audioTrack.addOnRoutingChangedListener(this.routingListener, handler);
    }

    public static void dispatchRoutingChanged(AudioRoutingMonitor audioRoutingMonitor, AudioRouting audioRouting) {
        audioRoutingMonitor.onRoutingChanged(audioRouting);
    }

    /**
     * getRoutedDevice can return null, and only a non-null device is forwarded.
     */
    private void onRoutingChanged(AudioRouting audioRouting) {
        if (this.routingListener != null && audioRouting.getRoutedDevice() != null) {
            this.observer.onRoutedDevice(audioRouting.getRoutedDevice());
        }
    }

    public void release() {
        AudioRoutingListener audioRoutingListener = this.routingListener;
        audioRoutingListener.getClass();
        this.audioTrack.removeOnRoutingChangedListener(audioRoutingListener);
        this.routingListener = null;
    }
}
