/*
 * Scores one video track of a TrackGroup against selection options and a support bitmask so that
 * tracks can be ranked. The constructor derives every field once from the track's Format, the
 * ConfigOptions and the support value. getSupportLevel reports the resulting level of 0, 1 or 2,
 * compareCandidates orders two candidates by a fixed sequence of criteria, and isCompatibleWith
 * checks another candidate's MIME type and decoder flags against this one.
 */
package app.core;

import androidx.media3.common.Format;

import androidx.media3.common.TrackGroup;

public final class VideoFormatSupport extends TrackCandidate2 {
    /** Orders int format values with -1 (no value) before every other value. */
    public static final ReversibleComparator DEFAULT_FACTORY = new SerializableComparator(new SortComparator2(3));
    public final ConfigOptions parameters;
    public final boolean unusedFlag;
    public final boolean fitsLimits;
    public final boolean hasValidDimensions;
    public final boolean isHardwareAccelerated;
    public final boolean isHighFps;
    public final int bitrate;
    public final int pixelCount;
    public final int matchScore;
    public final boolean isDefaultRole;
    public final int mimeTypeIndex;
    public final boolean isHardwareDecoder;
    public final boolean isSecure;
    public final int codecRank;
    public final int supportLevel;

    public VideoFormatSupport(int index, TrackGroup trackGroup, int trackIndex, ConfigOptions configOptions, int support, int otherSupport, boolean checkLimits) {
        super(index, trackGroup, trackIndex);
        this.parameters = configOptions;
        boolean flagTwo = configOptions.flagTwo;
        ImmutableList preferredMimeTypes = configOptions.primaryKey;
        // Level 2 requires support to share a bit with this mask: values 8 and 16 when flagTwo is
        // set, otherwise only 16.
        int supportMask = flagTwo ? 24 : 16;
        final int partial = 1;
        final int none = 0;
        this.unusedFlag = false;
        boolean fits;
        // Each of width, height, frame rate and bitrate must be unknown (-1) or at most the
        // configured maximum; for example, a 1920x1080 format fails against a width limit of 1280.
        // Without checkLimits the flag is false.
        if (checkLimits) {
            Format format = this.format;
            fits = (format.width == -1 || format.width <= configOptions.width)
                    && (format.height == -1 || format.height <= configOptions.height)
                    && (format.frameRate == -1.0f || format.frameRate <= configOptions.frameRate)
                    && (format.bitrate == -1 || format.bitrate <= configOptions.bitrate);
        } else {
            fits = false;
        }
        this.fitsLimits = fits;
        boolean valid;
        if (checkLimits) {
            Format format = this.format;
            // True when every known value is non-negative; false whenever checkLimits is off.
            valid = (format.width == -1 || format.width >= 0)
                    && (format.height == -1 || format.height >= 0)
                    && (format.frameRate == -1.0f || format.frameRate >= 0)
                    && (format.bitrate == -1 || format.bitrate >= 0);
        } else {
            valid = false;
        }
        this.hasValidDimensions = valid;
        this.isHardwareAccelerated = UiHelper.isCenterAligned(support, false);
        Format format = this.format;
        float frameRate = format.frameRate;
        this.isHighFps = frameRate != -1.0f && frameRate >= 10.0f;
        this.bitrate = format.bitrate;
        int width = format.width;
        int height;
        int pixels;
        // The pixel count is set only when both dimensions are known, for example 1920x1080 gives
        // 2073600; otherwise it is -1.
        if (width != -1 && (height = format.height) != -1) {
            pixels = width * height;
        } else {
            pixels = -1;
        }
        this.pixelCount = pixels;
        int selectionFlags = format.selectionFlags;
        ReversibleComparator reversibleComparator = DEFAULT_FACTORY;
        int preferredIndex = Integer.MAX_VALUE;
        this.matchScore = (selectionFlags != 0 && selectionFlags == 0) ? Integer.MAX_VALUE : Integer.bitCount(0);
        int roleFlags = this.format.selectionFlags;
        // A default role means either no selection flags at all or bit 1 set.
        this.isDefaultRole = roleFlags == 0 || (roleFlags & 1) != 0;
        // The first matching position in the preferred MIME list is kept. For example, the list
        // {video/hevc, video/avc} with an avc track gives 1, while a null or unlisted type keeps
        // Integer.MAX_VALUE.
        for (int i = 0; i < preferredMimeTypes.size(); i++) {
            String mimeType = this.format.sampleMimeType;
            if (mimeType != null && mimeType.equals(preferredMimeTypes.get(i))) {
                preferredIndex = i;
                break;
            }
        }
        this.mimeTypeIndex = preferredIndex;
        // A hardware decoder needs bit 128 set and bit 256 clear within mask 384; secure needs bit
        // 64.
        this.isHardwareDecoder = (support & 384) == 128;
        this.isSecure = (support & 64) == 64;
        String mimeType = this.format.sampleMimeType;
        // Known codecs rank from 5 down to 1 in the order tested; a null or unlisted type ranks 0.
        this.codecRank = mimeType == null ? 0 : mimeType.equals("video/dolby-vision") ? 5 : mimeType.equals("video/av01") ? 4 : mimeType.equals("video/hevc") ? 3 : mimeType.equals("video/x-vnd.on2.vp9") ? 2 : mimeType.equals("video/avc") ? 1 : none;
        boolean withinLimits = this.fitsLimits;
        ConfigOptions options = this.parameters;
        // Level 0 applies when selection flag 16384 is set, the support check with flagSix fails,
        // or limits are exceeded without flagOne. Level 2 needs the plain support check, valid
        // dimensions, fitted limits, a known bitrate and a bit shared with supportMask. Anything
        // else is level 1.
        this.supportLevel = ((this.format.selectionFlags & 16384) != 0 || !UiHelper.isCenterAligned(support, options.flagSix) || (!withinLimits && !options.flagOne)) ? none : (!UiHelper.isCenterAligned(support, false) || !this.hasValidDimensions || !withinLimits || this.format.bitrate == -1 || (supportMask & support) == 0) ? partial : 2;
    }

    public static int compareCandidates(VideoFormatSupport videoFormatSupport, VideoFormatSupport videoFormatSupport2) {
        // Criteria are compared in a fixed order, and for each boolean the true value ranks
        // higher. mimeTypeIndex uses reverse ordering, so an earlier, more preferred position
        // ranks higher.
        ComparisonChain compareBoolean = ComparisonChain.ACTIVE.compareFalseFirst(videoFormatSupport.isHardwareAccelerated, videoFormatSupport2.isHardwareAccelerated).compare(videoFormatSupport.matchScore, videoFormatSupport2.matchScore).compareFalseFirst(videoFormatSupport.isDefaultRole, videoFormatSupport2.isDefaultRole).compareFalseFirst(videoFormatSupport.isHighFps, videoFormatSupport2.isHighFps).compareFalseFirst(videoFormatSupport.fitsLimits, videoFormatSupport2.fitsLimits).compareFalseFirst(videoFormatSupport.hasValidDimensions, videoFormatSupport2.hasValidDimensions).compare(videoFormatSupport.mimeTypeIndex, videoFormatSupport2.mimeTypeIndex, NaturalOrdering.REVERSE);
        boolean hardwareDecoder = videoFormatSupport.isHardwareDecoder;
        ComparisonChain compareBoolean2 = compareBoolean.compareFalseFirst(hardwareDecoder, videoFormatSupport2.isHardwareDecoder);
        boolean secure = videoFormatSupport.isSecure;
        ComparisonChain compareBoolean3 = compareBoolean2.compareFalseFirst(secure, videoFormatSupport2.isSecure);
        // codecRank is compared only when the first candidate is both a hardware decoder and
        // secure.
        if (hardwareDecoder && secure) {
            compareBoolean3 = compareBoolean3.compare(videoFormatSupport.codecRank, videoFormatSupport2.codecRank);
        }
        return compareBoolean3.result();
    }

    @Override // app.core.TrackCandidate2
    public final int getSupportLevel() {
        return this.supportLevel;
    }

    @Override // app.core.TrackCandidate2
    public final boolean isCompatibleWith(TrackCandidate2 trackCandidate2) {
        // The cast throws ClassCastException for any other TrackCandidate2 subtype. A match needs
        // equal sample MIME types, unless unusedFlag is set, plus equal hardware decoder and
        // secure flags.
        VideoFormatSupport videoFormatSupport = (VideoFormatSupport) trackCandidate2;
        if (this.unusedFlag || MediaUtil.areEqual(this.format.sampleMimeType, videoFormatSupport.format.sampleMimeType)) {
            this.parameters.getClass();
            return this.isHardwareDecoder == videoFormatSupport.isHardwareDecoder && this.isSecure == videoFormatSupport.isSecure;
        }
        return false;
    }
}
