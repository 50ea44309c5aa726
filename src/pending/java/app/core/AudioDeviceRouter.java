/*
 * Routes audio to a chosen output device: the device is wrapped and stored on the AudioSinkHandle,
 * the listener is told, and the current AudioTrack, if any, is re-routed. A null device clears the
 * stored wrapper and is still passed to the listener and the track routing.
 */
package app.core;

import android.media.AudioDeviceInfo;
import android.media.AudioTrack;

public abstract class AudioDeviceRouter {
    public static void applyAudioDevice(Marker wrapper, Object device) {
        // Both casts throw ClassCastException unless the arguments are an AudioDeviceInfo and an
        // AudioSinkHandle.
        AudioDeviceInfo selectedDevice = (AudioDeviceInfo) device;
        AudioDeviceHolder audioDeviceHolder = null;
        AudioSinkHandle audioSinkHandle = (AudioSinkHandle) wrapper;
        if (selectedDevice != null) {
            audioSinkHandle.getClass();
            audioDeviceHolder = new AudioDeviceHolder(selectedDevice);
        }
        // Stored before the listener and track are updated, so the track is routed with the new
        // wrapper and not the previous one.
        audioSinkHandle.wrapper = audioDeviceHolder;
        ObserverHost observerHost = audioSinkHandle.listener;
        if (observerHost != null) {
            observerHost.onDeviceChanged(selectedDevice);
        }
        AudioTrack track = audioSinkHandle.track;
        if (track != null) {
            AudioTrackUtils.applyRoutedDevice(track, audioSinkHandle.wrapper);
        }
    }
}
