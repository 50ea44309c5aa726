/*
 * Holds seek state in one of three shapes: a start-plus-length range, stream metadata with a
 * seek-point table, or a path with key bytes, an offset and a length. seekTo stores the table
 * offset for a given time. readAt then reports that offset once as a negative code. getTimeline
 * wraps the metadata and start time in a SegmentSeekMap.
 */
package app.core;

import androidx.media3.extractor.SeekMap;

import androidx.media3.extractor.ExtractorInput;

public final class IndexSeekMap implements StreamSource4 {
    public long startTimeUs;
    public long pendingSeekUs;
    public Object track;
    public Object seekTable;

    public IndexSeekMap(int length, long start) {
        // The track field is still unset here, so this check always passes.
        Assertions.check((ByteChunk) this.track == null);
        this.startTimeUs = start;
        this.pendingSeekUs = start + length;
    }

    public IndexSeekMap(StreamMetadata metadata, SeekPointTable table) {
        this.track = metadata;
        this.seekTable = table;
        this.startTimeUs = -1L;
        this.pendingSeekUs = -1L;
    }

    public IndexSeekMap(String pathOnDisk, byte[] cryptoKey, long dataOffset, long dataLength) {
        this.track = pathOnDisk;
        this.seekTable = cryptoKey;
        this.startTimeUs = dataOffset;
        this.pendingSeekUs = dataLength;
    }

    @Override
    public long readAt(ExtractorInput extractorInput) {
        long pending = this.pendingSeekUs;
        if (pending >= 0L) {
            this.pendingSeekUs = -1L;
            // Encodes the position as -(pending + 2), so 1000 becomes -1002, and the cleared field
            // makes the next call return -1.
            return -(pending + 2L);
        }
        return -1L;
    }

    @Override
    public SeekMap getTimeline() {
        Assertions.check(this.startTimeUs != -1L);
        return new SegmentSeekMap((StreamMetadata) this.track, this.startTimeUs, 1);
    }

    @Override
    public void seekTo(long timeUs) {
        long[] offsets = (long[]) ((SeekPointTable) this.seekTable).offsets;
        // Stores the offset at the index that Util.binarySearchFloor returns for timeUs; the next
        // readAt consumes it.
        this.pendingSeekUs = offsets[Util.binarySearchFloor(offsets, timeUs, true)];
    }
}
