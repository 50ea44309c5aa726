package app.core;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import androidx.media3.common.AudioAttributes;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver;

/**
 * Watches the audio output's capabilities (encodings and channels an HDMI sink accepts): the
 * HDMI plug broadcasts reach it through ConnectivityReceiver kind 0, which reads the new
 * capabilities for the current audio attributes (filter) and routed device (flags). The listener
 * hears only real changes.
 */
public final class BroadcastTarget {
    public final Context context;
    public final AudioCapabilitiesReceiver.Listener listener;
    public AudioAttributes filter;
    public AudioDeviceInfo flags;
    public AudioCapabilities capabilities;
    public ConnectivityReceiver receiver;

    public BroadcastTarget(Context context, AudioCapabilitiesReceiver.Listener listener, AudioAttributes attributes, AudioDeviceInfo routedDevice) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.filter = attributes;
        this.flags = routedDevice;
    }

    /** Starts listening and gives the current capabilities. */
    public final AudioCapabilities register() {
        if (this.receiver == null) {
            this.receiver = new ConnectivityReceiver(0, this);
            this.context.registerReceiver(this.receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        }
        this.capabilities = AudioCapabilities.getCapabilities(this.context, this.filter, this.flags);
        return this.capabilities;
    }

    public final void unregister() {
        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    /** New capabilities from a broadcast: passed on only when they differ from the last ones. */
    public final void onBroadcast(AudioCapabilities newCapabilities) {
        if (!newCapabilities.equals(this.capabilities)) {
            this.capabilities = newCapabilities;
            this.listener.onAudioCapabilitiesChanged(newCapabilities);
        }
    }
}
