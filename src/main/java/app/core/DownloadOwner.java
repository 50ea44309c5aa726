package app.core;

import androidx.media3.common.DrmInitData;

import java.util.List;

/**
 * A media segment of an HLS media playlist: a {@link Download} with the title of its #EXTINF tag
 * and the parts (FlaggedDownload) it is split into for low-latency playback (empty when it is not).
 */
public final class DownloadOwner extends Download {
    public final String title;
    public final List parts;

    public DownloadOwner(String url, DownloadOwner initializationSegment, String title, long durationUs, int relativeDiscontinuitySequence, long relativeStartTimeUs, DrmInitData drmInitData, String fullSegmentEncryptionKeyUri, String encryptionIV, long byteRangeOffset, long byteRangeLength, boolean hasGapTag, List parts) {
        super(url, initializationSegment, durationUs, relativeDiscontinuitySequence, relativeStartTimeUs, drmInitData, fullSegmentEncryptionKeyUri, encryptionIV, byteRangeOffset, byteRangeLength, hasGapTag);
        this.title = title;
        this.parts = parts;
    }
}
