/*
 * Decodes a sample made of top-level boxes into subtitle cues and passes them all to the consumer
 * as one TimedCues. Each box starts with a 4-byte size and a 4-byte type. Boxes of one fixed type
 * are walked child by child, and any other box is skipped whole after its size is checked. Inside
 * a cue box, one child type is parsed as cue settings and another as cue text, and a later child
 * of the same type replaces an earlier one.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class Mp4WebvttParser implements SampleDecoder {
    public final ParsableBytes buffer;

    public Mp4WebvttParser(int variant) {
        if (variant != 1) {
            this.buffer = new ParsableBytes(10);
        } else {
            this.buffer = new ParsableBytes();
        }
    }

    @Override
    public void decode(byte[] data, int offset, int length, UnsetPosition outputOptions, TagMatcher consumer) {
        ParsableBytes parsableBytes = this.buffer;
        // decode resets the shared buffer on every call, so no state carries over and reset has
        // nothing to clear.
        parsableBytes.resetData(offset + length, data);
        parsableBytes.setPosition(offset);
        ArrayList arrayList = new ArrayList();
        while (parsableBytes.bytesLeft() > 0) {
            Assertions.checkState("Incomplete Mp4Webvtt Top Level box header found.", parsableBytes.bytesLeft() >= 8);
            int boxSize = parsableBytes.readInt();
            if (parsableBytes.readInt() == 1987343459) {
                int remaining = boxSize - 8;
                CueBuilder cueBuilder = null;
                CharSequence charSequence = null;
                while (remaining > 0) {
                    Assertions.checkState("Incomplete vtt cue box header found.", remaining >= 8);
                    int childSize = parsableBytes.readInt();
                    int childType = parsableBytes.readInt();
                    remaining -= 8;
                    int payloadSize = childSize - 8;
                    // The child payload must fit both in the parent's remaining bytes and in the
                    // data; a child size below 8 fails this check.
                    Assertions.checkState("Invalid vtt cue box size found.", payloadSize >= 0 && payloadSize <= remaining && payloadSize <= parsableBytes.bytesLeft());
                    byte[] bytes = parsableBytes.data;
                    int position = parsableBytes.position;
                    String str = new String(bytes, position, payloadSize, TextCharsets.DEFAULT);
                    parsableBytes.skipBytes(payloadSize);
                    remaining -= payloadSize;
                    if (childType == 1937011815) {
                        CueInfoBuilder infoBuilder = new CueInfoBuilder();
                        WebvttCueReader.parseSettings(str, infoBuilder);
                        cueBuilder = infoBuilder.toCueBuilder();
                    } else if (childType == 1885436268) {
                        charSequence = WebvttCueReader.parseText((String) null, str.trim(), Collections.emptyList());
                    }
                }
                // Worked example: a cue box of size 8 has no children, so it still yields one cue
                // with empty text and default settings.
                if (charSequence == null) {
                    charSequence = "";
                }
                if (cueBuilder != null) {
                    cueBuilder.text = charSequence;
                    arrayList.add(cueBuilder.build());
                } else {
                    CueInfoBuilder infoBuilder2 = new CueInfoBuilder();
                    infoBuilder2.text = charSequence;
                    arrayList.add(infoBuilder2.toCueBuilder().build());
                }
            } else {
                Assertions.checkState("Invalid Mp4Webvtt Top Level box size found.", boxSize >= 8 && boxSize - 8 <= parsableBytes.bytesLeft());
                parsableBytes.skipBytes(boxSize - 8);
            }
        }
        // Both time arguments use the same fixed constant, and the list is empty when no cue box
        // was found.
        consumer.accept(new TimedCues(arrayList, -9223372036854775807L, -9223372036854775807L));
    }

    @Override
    public void reset() {
    }

    @Override
    public DecodedBuffer decodeBuffer(byte[] data, int offset, int length) {
        // The range is copied so the decoded buffer owns bytes independent of the caller's array.
        return UiHelper.decodeBytes(this, Arrays.copyOfRange(data, offset, offset + length), length);
    }

    @Override
    public int getBufferedCount() {
        return 2;
    }
}
