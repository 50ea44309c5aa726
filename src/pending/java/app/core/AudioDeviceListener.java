/*
 * On each device addition or removal, re-reads audio settings for the owner's context, audio
 * attributes and routed device, and passes the result to ObserverHost.update.
 */
package app.core;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

public final class AudioDeviceListener extends AudioDeviceCallback {
    public final ObserverHost owner;

    public AudioDeviceListener(ObserverHost observerHost) {
        this.owner = observerHost;
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesAdded(AudioDeviceInfo[] audioDeviceInfoArr) {
        ObserverHost observerHost = this.owner;
        observerHost.update(SettingsReader.read(observerHost.context, observerHost.audioAttributes, observerHost.routedDevice));
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] audioDeviceInfoArr) {
        // The routed device is cleared before the re-read when it is among those removed, so the
        // new settings are not computed for a device that is gone.
        if (Util.contains(audioDeviceInfoArr, this.owner.routedDevice)) {
            this.owner.routedDevice = null;
        }
        ObserverHost observerHost = this.owner;
        observerHost.update(SettingsReader.read(observerHost.context, observerHost.audioAttributes, observerHost.routedDevice));
    }
}
