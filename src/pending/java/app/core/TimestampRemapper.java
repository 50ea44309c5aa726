/*
 * Rewrites each track format before passing it on to the base queue. The callback is chosen as
 * override, else the format's own, and may then be replaced through trackMap by its trackType. The
 * first PRIV frame owned by the transport-stream timestamp key is removed from the metadata. A new
 * format is built only when the callback or the metadata actually changed, so unchanged formats
 * pass through as the same object.
 */
package app.core;


import java.util.Map;

public final class TimestampRemapper extends SampleQueueBase {
    /**
     * Maps a trackType to the callback that replaces any callback with that type.
     */
    public final Map trackMap;
    /**
     * When non-null, this takes priority over the format's callback, and it can still be replaced
     * through trackMap.
     */
    public Callback3 override;

    public TimestampRemapper(SampleAllocator chunkIndex, MediaPipeline mediaSourceList, MediaSourceEventDispatcher flagSet, Map map) {
        super(chunkIndex, mediaSourceList, flagSet);
        this.trackMap = map;
    }

    @Override
    public TrackFormat remapFormat(TrackFormat format) {
        Callback3 original = override;
        if (original == null) {
            original = format.callback;
        }
        if (original != null) {
            // A trackType missing from the map keeps the chosen callback.
            Callback3 replacement = (Callback3) trackMap.get(original.trackType);
            if (replacement != null) {
                original = replacement;
            }
        }
        EntryList metadata = format.metadata;
        EntryList filtered = null;
        if (metadata != null) {
            MetadataEntry[] entries = metadata.entries;
            int totalLen = entries.length;
            int transportIdx = -1;
            // The loop stops at the first match, so any later frames with the same owner are kept.
            for (int i = 0; i < totalLen; i++) {
                MetadataEntry entry = entries[i];
                if ((entry instanceof PrivFrame) && "com.apple.streaming.transportStreamTimestamp".equals(((PrivFrame) entry).owner)) {
                    transportIdx = i;
                    break;
                }
            }
            if (transportIdx != -1) {
                // Removing the only entry leaves null metadata rather than an empty list.
                if (totalLen == 1) {
                    filtered = null;
                } else {
                    // For example, entries [A, T, B] with T at index 1 become [A, B].
                    MetadataEntry[] reduced = new MetadataEntry[totalLen - 1];
                    int j = 0;
                    for (int i = 0; i < totalLen; i++) {
                        if (i != transportIdx) {
                            reduced[j++] = entries[i];
                        }
                    }
                    filtered = new EntryList(reduced);
                }
                metadata = filtered;
            }
        }
        // Compares references, so a new format is built only when one of the two fields was
        // replaced.
        if (original != format.callback || metadata != format.metadata) {
            FormatBuilder builder = new FormatBuilder(format);
            builder.callback = original;
            builder.metadata = metadata;
            format = new TrackFormat(builder);
        }
        return super.remapFormat(format);
    }
}
