/*
 * Predicate that decides, under the selector's lock, whether an audio Format passes when channel
 * counts are limited. Any format passes when the limit is off or the selector is exempt, and so
 * does any format with two or fewer channels. Multichannel AC-3, E-AC-3, E-AC-3 JOC and AC-4 pass
 * when there is no supported spatializer or sdkInt is below 32. Other multichannel formats, and
 * those Dolby ones when a supported spatializer exists, pass only if the spatializer is available,
 * enabled and able to spatialize the format with the selector's attributes.
 */
package app.core;

import androidx.media3.common.Format;

public final class CodecSupportFilter implements ItemPredicate {

    public final AudioTrackSelector selector;

    public CodecSupportFilter(AudioTrackSelector selector) {
        this.selector = selector;
    }

    @Override
    public final boolean apply(Object object) {
        AudioTrackSelector selector = this.selector;
        Format format = (Format) object;
        boolean allowed;
        // The parameters, exemption flag, spatializer and attributes are all read inside one lock,
        // so a single decision sees a consistent set.
        synchronized (selector.lock) {
            boolean limitChannels = selector.parameters.limitChannelCount;
            allowed = true;
            check: {
                if (limitChannels && !selector.channelLimitExempt) {
                    if (format.channelCount > 2) {
                        String mimeType = format.sampleMimeType;
                        dolby: {
                            // A null MIME type skips the Dolby branch and goes straight to the
                            // spatializer test below.
                            if (mimeType != null) {
                                switch (mimeType) {
                                    case "audio/eac3-joc":
                                    case "audio/ac3":
                                    case "audio/ac4":
                                    case "audio/eac3":
                                        break;
                                    default:
                                        break dolby;
                                }
                                // These formats pass when spatialization is not supported
                                if (Platform.sdkInt < 32) {
                                    break check;
                                }
                                SpatializerHelper helper = selector.spatializer;
                                if (helper == null || !helper.supported) {
                                    break check;
                                }
                            }
                        }
                        SpatializerHelper helper;
                        // Example: a six-channel AAC track on sdkInt 33, with an available,
                        // enabled spatializer that can handle it, stays allowed; the same track on
                        // sdkInt 30 is rejected.
                        if (Platform.sdkInt < 32 || (helper = selector.spatializer) == null || !helper.supported
                                || !helper.platformSpatializer.isAvailable()
                                || !selector.spatializer.platformSpatializer.isEnabled()
                                || !selector.spatializer.canSpatialize(selector.attributes, format)) {
                            allowed = false;
                        }
                    }
                }
            }
        }
        return allowed;
    }
}
