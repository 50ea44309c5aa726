/*
 * Reads an Opus stream one packet at a time. A packet starting with the head signature builds the
 * track format and its init data. A packet starting with the tags signature adds parsed comment
 * entries to that format. Any other packet is audio, whose duration comes from its first two
 * bytes. The format lives in formatHolder.j and must exist before tags or audio arrive.
 * headerParsed makes the tags step run once until a flush with true resets it.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;

public final class OpusReader extends StreamSource2 {
    public static final byte[] OPUS_HEAD_MAGIC = {79, 112, 117, 115, 72, 101, 97, 100};
    public static final byte[] OPUS_TAGS_MAGIC = {79, 112, 117, 115, 84, 97, 103, 115};
    public boolean headerParsed;

    /**
     * Peeks without consuming: it reads as many bytes as the signature, restores the position and
     * compares; too few bytes left means no match.
     */
    public static boolean matchesMagic(ParsableBytes parsableBytes, byte[] bArr) {
        if (parsableBytes.bytesLeft() < bArr.length) {
            return false;
        }
        int i = parsableBytes.position;
        byte[] bArr2 = new byte[bArr.length];
        parsableBytes.readBytes(bArr2, 0, bArr.length);
        parsableBytes.setPosition(i);
        return Arrays.equals(bArr2, bArr);
    }

    @Override // app.core.StreamSource2
    public final long getDurationUs(ParsableBytes parsableBytes) {
        byte b;
        byte[] bArr = parsableBytes.data;
        byte b2 = bArr[0];
        if (bArr.length > 1) {
            b = bArr[1];
        } else {
            b = 0;
        }
        return (this.sampleRate * BaseModel.decodeSlotDuration(b2, b)) / 1000000;
    }

    @Override // app.core.StreamSource2
    public final boolean readHeaders(ParsableBytes parsableBytes, long j, j1 formatHolder) throws ParsingException {
        if (matchesMagic(parsableBytes, OPUS_HEAD_MAGIC)) {
            byte[] copyOf = Arrays.copyOf(parsableBytes.data, parsableBytes.limit);
            // Byte 9 of the copied head packet is read unsigned and becomes encoderPadding.
            int i = copyOf[9] & 255;
            ArrayList initData = BaseModel.buildOpusHeaders(copyOf);
            // Only the first head packet sets the format; a repeated one falls through to return
            // true with no change.
            if (((zk) formatHolder.j) == null) {
                TrackFormat2 trackFormat2 = new TrackFormat2();
                trackFormat2.sampleMimeType = MediaUtil.normalizeMimeType("audio/opus");
                trackFormat2.encoderPadding = i;
                // The accessibilityChannel field is always set to 48000 rather than read from the
                // packet.
                trackFormat2.accessibilityChannel = 48000;
                trackFormat2.initData = initData;
                formatHolder.j = new zk(trackFormat2);
                return true;
            }
        } else if (matchesMagic(parsableBytes, OPUS_TAGS_MAGIC)) {
            Assertions.checkStateNotNull((zk) formatHolder.j);
            if (!this.headerParsed) {
                this.headerParsed = true;
                // Skips the eight signature bytes before the comment list is read.
                parsableBytes.skipBytes(8);
                EntryList parseComments = Ll.A(ImmutableList.copyOfArray((String[]) Ll.G(parsableBytes, false, false).values));
                if (parseComments != null) {
                    zk format = (zk) formatHolder.j;
                    format.getClass();
                    TrackFormat2 trackFormat22 = new TrackFormat2(format);
                    // The new comment entries are joined with the ones the format already had; a
                    // null parse leaves the format as it was.
                    trackFormat22.colorInfo = parseComments.concat(((zk) formatHolder.j).k);
                    formatHolder.j = new zk(trackFormat22);
                    return true;
                }
            }
        } else {
            // For an audio packet the format must already exist, and this is the only path that
            // returns false.
            Assertions.checkStateNotNull((zk) formatHolder.j);
            return false;
        }
        return true;
    }

    @Override // app.core.StreamSource2
    public final void onFlush(boolean z) {
        super.onFlush(z);
        // Only a flush with true clears headerParsed, so the next tags packet is parsed again.
        if (z) {
            this.headerParsed = false;
        }
    }
}
