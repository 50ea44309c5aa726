package app.core;

import androidx.media3.common.DrmInitData;

/**
 * What a media playlist's segments and parts share: the URL, the initialization segment they need,
 * the duration and start time (relative to the playlist's start, in microseconds), the
 * discontinuity count before them, encryption, an optional byte range and the gap flag. Ordered by
 * start time against a Long, so a time can be searched for in a list of them.
 */
public class Download implements Comparable<Long> {
    public final String url;
    public final DownloadOwner initializationSegment;
    public final long durationUs;
    public final int relativeDiscontinuitySequence;
    public final long relativeStartTimeUs;
    public final DrmInitData drmInitData;
    public final String fullSegmentEncryptionKeyUri;
    public final String encryptionIV;
    public final long byteRangeOffset;
    public final long byteRangeLength;
    public final boolean hasGapTag;

    public Download(String url, DownloadOwner initializationSegment, long durationUs, int relativeDiscontinuitySequence, long relativeStartTimeUs, DrmInitData drmInitData, String fullSegmentEncryptionKeyUri, String encryptionIV, long byteRangeOffset, long byteRangeLength, boolean hasGapTag) {
        this.url = url;
        this.initializationSegment = initializationSegment;
        this.durationUs = durationUs;
        this.relativeDiscontinuitySequence = relativeDiscontinuitySequence;
        this.relativeStartTimeUs = relativeStartTimeUs;
        this.drmInitData = drmInitData;
        this.fullSegmentEncryptionKeyUri = fullSegmentEncryptionKeyUri;
        this.encryptionIV = encryptionIV;
        this.byteRangeOffset = byteRangeOffset;
        this.byteRangeLength = byteRangeLength;
        this.hasGapTag = hasGapTag;
    }

    @Override
    public int compareTo(Long startTimeUs) {
        return this.relativeStartTimeUs > startTimeUs ? 1 : (this.relativeStartTimeUs < startTimeUs ? -1 : 0);
    }
}
