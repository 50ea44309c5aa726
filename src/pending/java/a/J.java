/*
 * Demuxer for a stream of sync-word frames that may follow ID3 tags. advance only sniffs the input
 * to report whether it fits. readInto then feeds up to 2786 bytes per call to a FrameReader, which
 * does the parsing. setListener creates the reader's tracks, and seek clears started so the next
 * read restarts the timestamp.
 */
package a;

import androidx.media3.extractor.ExtractorInput;

import app.core.BiliUtil;
import app.core.Demuxer;
import app.core.ExtractorOutput;
import app.core.Stamp;
import app.core.FrameReader;
import app.core.HttpDataSourceFactory;
import app.core.IdGenerator;
import app.core.ImmutableObjectArray;
import app.core.ParsableBytes;
import app.core.ReadOnlyListIterator;
import app.core.SegmentSeekMap;

import java.util.List;

public final class J implements Demuxer {

    public final FrameReader payloadReader = new FrameReader();
    public final ParsableBytes buffer = new ParsableBytes(2786);
    public boolean started;

    @Override
    public final Demuxer duplicate() {
        return this;
    }

    @Override
    public final List getTracks() {
        ReadOnlyListIterator callback = ImmutableList.EMPTY_ITERATOR;
        return ImmutableObjectArray.EMPTY;
    }

    @Override
    public final boolean advance(ExtractorInput input) {
        ParsableBytes header = new ParsableBytes(10);
        int offset = 0;
        hd extractorInput = (hd) input;
        // skip any leading ID3 tags
        while (true) {
            byte[] data = header.data;
            extractorInput.t(data, 0, 10, false);
            header.setPosition(0);
            if (header.readInt24() != 4801587) {
                break;
            }
            header.skip(3);
            int tagSize = header.readSize();
            // Each tag spans its size plus the 10-byte header, so a size of 100 moves offset by
            // 110.
            offset += tagSize + 10;
            extractorInput.a(tagSize, false);
        }

        extractorInput.n = 0;
        // After clearing n, a is called with the total tag length so the frame scan begins past
        // the tags.
        extractorInput.a(offset, false);

        // require four consecutive sync frames within the scan window
        int scanOffset = offset;
        while (true) {
            int frameCount = 0;
            while (true) {
                extractorInput.t(header.data, 0, 6, false);
                header.setPosition(0);
                if (header.readUnsignedShort() != 2935) {
                    break;
                }
                if (++frameCount >= 4) {
                    return true;
                }
                byte[] frame = header.data;
                int frameSize;
                if (frame.length < 6) {
                    frameSize = -1;
                } else if ((frame[5] & 0xf8) >> 3 > 10) {
                    frameSize = (((frame[2] & 7) << 8 | (frame[3] & 0xff)) + 1) * 2;
                } else {
                    byte code = frame[4];
                    // Otherwise BiliUtil.mp3FrameLength gets the top two bits and the low six bits
                    // of byte 4. A -1 result ends the sniff as not matching.
                    frameSize = BiliUtil.mp3FrameLength((code & 0xc0) >> 6, code & 0x3f);
                }
                if (frameSize == -1) {
                    return false;
                }
                // Six header bytes were already examined, so only the rest of the frame is
                // skipped.
                extractorInput.a(frameSize - 6, false);
            }

            extractorInput.n = 0;
            scanOffset = scanOffset + 1;
            // On a mismatch the scan retries one byte further on and gives up once 8192 positions
            // past the tags have failed.
            if (scanOffset - offset < 8192) {
                extractorInput.a(scanOffset, false);
            } else {
                return false;
            }
        }
    }

    @Override
    public final int readInto(ExtractorInput input, Stamp dataSourceFactory) throws java.io.IOException {
        ParsableBytes buffer = this.buffer;
        int read = input.read(buffer.data, 0, 2786);
        // Returns -1 at end of input and 0 otherwise.
        if (read == -1) {
            return -1;
        }
        buffer.setPosition(0);
        // The limit equals the bytes read, so consume sees only this call's data.
        buffer.setLimit(read);
        if (!this.started) {
            // The first read after construction or seek restarts the reader's timestamp at zero.
            this.payloadReader.timestamp = 0L;
            this.started = true;
        }
        this.payloadReader.consume(buffer);
        return 0;
    }

    @Override
    public final void seek(long positionUs, long timeUs) {
        this.started = false;
        this.payloadReader.reset();
    }

    @Override
    public final void setListener(ExtractorOutput extractorOutput) {
        IdGenerator idGenerator = new IdGenerator(0, 1);
        this.payloadReader.createTracks(extractorOutput, idGenerator);
        extractorOutput.endTracks();
        extractorOutput.seekMap(new SegmentSeekMap(-9223372036854775807L));
    }

    @Override
    public final void release() {
    }
}
