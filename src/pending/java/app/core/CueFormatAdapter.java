/*
 * Rewrites a Format2 into a cue-typed format when enabled and accepted by its factory, and filters
 * integer type codes against a fixed allow-list.
 */
package app.core;

import java.util.ArrayList;

public final class CueFormatAdapter implements FormatAdapter {

    public static final int[] allowedTypes = {8, 13, 11, 2, 0, 1, 7};

    public boolean enabled;

    public SubtitleCodecFactory cache;

    public CueFormatAdapter(int mode) {
        switch (mode) {
            case 1:
                this.cache = new SubtitleCodecFactory(16);
                break;
            default:
                this.cache = new SubtitleCodecFactory(16);
                break;
        }
    }

    public static void addIfAllowed(int type, ArrayList arrayList) {
        // A type is added only when the lookup finds it in allowedTypes and the list lacks an
        // equal Integer, so repeated calls never duplicate an entry.
        if (Preconditions.indexOfInt(type, 0, 7, allowedTypes) != -1 && !arrayList.contains(Integer.valueOf(type))) {
            arrayList.add(Integer.valueOf(type));
        }
    }

    public Format2 decorateFormat(Format2 format) {
        // When the adapter is disabled or the factory rejects the format, the same instance is
        // returned untouched.
        if (this.enabled && this.cache.isEnabled(format)) {
            FormatBuilder builder = new FormatBuilder(format);
            String suffix = format.nameSuffix;
            builder.sampleMimeType = MediaUtil.normalize("application/x-media3-cues");
            builder.cueReplacementBehavior = this.cache.getPriority(format);
            StringBuilder sb = new StringBuilder();
            sb.append(format.baseName);
            // For baseName "Main" with suffix "Sub" the language becomes "Main Sub"; a null suffix
            // leaves just "Main".
            sb.append(suffix != null ? " ".concat(suffix) : "");
            builder.language = sb.toString();
            builder.subsampleOffsetUs = Long.MAX_VALUE;
            format = new Format2(builder);
        }
        return format;
    }
}
