/*
 * Parses header packets of a block-based audio stream and keeps the parsed audio configuration and
 * seek map between calls. readHeaders handles, in turn, the stream-info packet, an optional
 * seek-table block and the first audio frame, which ends header reading. readTimestamp gives the
 * block size of an audio frame. resetState(true) drops the parsed state so the next packet is read
 * as a new stream-info packet.
 */
package app.core;

import androidx.media3.common.Format;

import java.util.Arrays;

public final class AdtsReader extends StreamSource2 {
    public IndexSeekMap seekTracker;
    public AudioConfig currentHeader;

    @Override
    public final void resetState(boolean check) {
        super.resetState(check);
        // A reset without check keeps the parsed header and seek map.
        if (check) {
            currentHeader = null;
            seekTracker = null;
        }
    }

    @Override
    public final long readTimestamp(ParsableBytes data) {
        byte[] bytes = data.data;
        // Bytes are signed, so 0xffffffff (int -1) matches a first byte of 0xFF; packets that
        // start any other way give -1.
        if (bytes[0] == 0xffffffff) {
            // The key is the high four bits of the third byte: 0x69 gives 6.
            int blockSizeKey = (bytes[2] & 255) >> 4;
            // Keys 6 and 7 need the frame's number field read first, so readBlockSize finds its
            // extra size bytes at the current position.
            if (blockSizeKey == 6 || blockSizeKey == 7) {
                data.skipBytes(4);
                data.readEncodedLong();
            }
            int blockSize = Preconditions.readBlockSize(blockSizeKey, data);
            // Rewinds so the packet can be read again from its start.
            data.setPosition(0);
            return blockSize;
        }
        return -1L;
    }

    @Override
    public final boolean readHeaders(ParsableBytes packet, long position, FormatHolder formatHolder) {
        byte[] bytes = packet.data;
        AudioConfig header = currentHeader;
        // With no header yet, the packet is taken as the stream-info packet. The format is built
        // from the bytes between offset 9 and the packet limit.
        if (header == null) {
            currentHeader = new AudioConfig(17, bytes);
            formatHolder.format = currentHeader.buildFormat(Arrays.copyOfRange(bytes, 9, packet.limit), null);
            return true;
        } else if ((bytes[0] & 0x7f) == 3) {
            FormatHolder seekTable = Assertions.readMetadataBlock(packet);
            AudioConfig updatedHeader = new AudioConfig(header.minBlockSizeSamples, header.maxBlockSizeSamples, header.minFrameSize, header.maxFrameSize, header.sampleRate, header.channels, header.bitsPerSample, header.totalSamples, seekTable, header.metadata);
            currentHeader = updatedHeader;
            seekTracker = new IndexSeekMap(updatedHeader, seekTable);
            return true;
        } else if ((bytes[0] & 255) == 255) {
            IndexSeekMap seekMap = seekTracker;
            if (seekMap != null) {
                seekMap.startTimeUs = position;
                formatHolder.seeker = seekMap;
            }
            ((Format) formatHolder.format).getClass();
            return false;
        } else {
            return true;
        }
    }
}
