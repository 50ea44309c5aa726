/*
 * Reports whether any audio output device has a type in a fixed set of device type codes. The set
 * is rebuilt on every call and grows with the API level: two codes always, two more from API 31,
 * and one more from API 33. When a holder is given, only its device is tested. Otherwise every
 * device the AudioManager reports is checked.
 */
package app.core;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public abstract class AudioDeviceUtils {
    private static ImmutableSetBase buildDeviceTypes() {
        ImmutableSetBuilder builder = new ImmutableSetBuilder();
        // Each literal array is copied straight into the builder's storage, after a null check and
        // a capacity increase, and size is then advanced by the number of elements copied.
        Integer[] baseTypes = {8, 7};
        ArrayChecks.checkElementsNotNull(2, baseTypes);
        builder.ensureCapacity(builder.size + 2);
        System.arraycopy(baseTypes, 0, builder.contents, builder.size, 2);
        builder.size += 2;
        int sdkInt = Util.sdkInt;
        if (sdkInt >= 31) {
            Integer[] newerTypes = {26, 27};
            ArrayChecks.checkElementsNotNull(2, newerTypes);
            builder.ensureCapacity(builder.size + 2);
            System.arraycopy(newerTypes, 0, builder.contents, builder.size, 2);
            builder.size += 2;
        }
        if (sdkInt >= 33) {
            builder.add(30);
        }
        return builder.build();
    }

    public static boolean hasMatchingDevice(AudioManager audioManager, AudioDeviceHolder audioDeviceHolder) {
        // A non-null holder restricts the check to its single device.
        AudioDeviceInfo[] deviceInfos = audioDeviceHolder == null
                ? DeviceProbes.getDevices(audioManager)
                : new AudioDeviceInfo[]{audioDeviceHolder.device};

        ImmutableCollection deviceTypes = buildDeviceTypes();
        for (AudioDeviceInfo deviceInfo : deviceInfos) {
            if (deviceTypes.contains(Integer.valueOf(deviceInfo.getType()))) {
                return true;
            }
        }
        return false;
    }
}
