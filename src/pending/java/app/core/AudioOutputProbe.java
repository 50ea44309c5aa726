/*
 * Queries the audio manager about output routing and direct playback for the given playback
 * attributes. getFirstAudioDevice wraps the first device routed for those attributes, or returns
 * null when there is none or the query throws. getDirectPlaybackFormats gathers, for each
 * encoding, the channel masks that direct profiles report, starting from a 16-bit PCM stereo
 * entry. It returns them as FormatChannels inside a SettingsReader.
 */
package app.core;

import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioProfile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AudioOutputProbe {
    public static AudioDeviceHolder getFirstAudioDevice(AudioManager audioManager, PlaybackAttributes audioProvider) {
        List<AudioDeviceInfo> audioDevicesForAttributes;
        try {
            audioDevicesForAttributes = audioManager.getAudioDevicesForAttributes(audioProvider.platformAttributes().attributes);
        } catch (RuntimeException e) {
            return null;
        }
        if (!audioDevicesForAttributes.isEmpty()) {
            return new AudioDeviceHolder(audioDevicesForAttributes.get(0));
        }
        return null;
    }

    public static SettingsReader getDirectPlaybackFormats(AudioManager audioManager2, PlaybackAttributes audioProvider) {
        List<AudioProfile> audioProfiles = audioManager2.getDirectProfilesForAttributes(audioProvider.platformAttributes().attributes);

        Object directEncoding = SettingsReader.DEFAULT_AUDIO_CAPABILITIES;
        HashMap<Integer, Set<Integer>> channelMasks = new HashMap<>();
        // 16-bit PCM in stereo is always supported
        channelMasks.put(AudioFormat.ENCODING_PCM_16BIT, new HashSet<>(ArrayUtils.asList(
                AudioFormat.CHANNEL_OUT_STEREO)));

        for (int i = 0; i < audioProfiles.size(); i++) {
            AudioProfile audioProfile = audioProfiles.get(i);
            int format = audioProfile.getFormat();
            // Profiles that use IEC 61937 encapsulation are skipped, and only PCM encodings or
            // encodings listed in ENCODING_TO_MAX_CHANNEL_COUNT are kept.
            if (audioProfile.getEncapsulationType() != AudioProfile.AUDIO_ENCAPSULATION_TYPE_IEC61937
                    && (AudioUtil.isPcmEncoding(format) || (SettingsReader.ENCODING_TO_MAX_CHANNEL_COUNT.containsKey(format)))) {
                // Masks for an encoding seen before are merged into its set, so duplicates
                // collapse and the 16-bit PCM entry gains any extra masks a profile lists.
                if (channelMasks.containsKey(format)) {
                    Set<Integer> integer = channelMasks.get(format);
                    integer.addAll(ArrayUtils.asList(
                            audioProfile.getChannelMasks()));
                } else {
                    channelMasks.put(format, new HashSet<>(ArrayUtils.asList(
                            audioProfile.getChannelMasks())));
                }
            }
        }
        ActionDispatcher.checkNonnegative("initialCapacity", 4);
        // The array starts with room for four entries and grows through
        // GrowthPolicy.expandedCapacity; with five encodings, the fifth entry finds length 4 below
        // newCount 5 and triggers the copy.
        Object[] formats = new Object[4];
        int count = 0;
        // Entries come out in HashMap iteration order, not in the order of the profiles.
        for (Map.Entry<Integer, Set<Integer>> encodingAndChannels : channelMasks.entrySet()) {
            FormatChannels channels = new FormatChannels(encodingAndChannels.getKey(),
                    encodingAndChannels.getValue());
            int newCount = count + 1;
            if (formats.length < newCount) {
                formats = Arrays.copyOf(formats, GrowthPolicy.expandedCapacity(formats.length, newCount));
            }
            formats[count] = channels;
            count = newCount;
        }
        // Only the first count slots hold entries, and count is passed so that the list covers
        // exactly those.
        return new SettingsReader(ImmutableList.construct(count, formats));
    }
}
