/*
 * Parses a subtitle or metadata payload from a ByteBuffer into an EntryList, with kind picking the
 * format. Kind 0 walks a bit-packed table and, for each entry, joins two strings found in tagged
 * descriptors into an AitInfo, returning null when no entry is complete. Any other kind wraps the
 * whole buffer as a single entry built by readMediaEntry. Both paths read from the buffer's
 * backing array, so the buffer must have an accessible array.
 */
package app.core;

import app.core.Vg;
import app.core.j8;
import app.core.pJ;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public final class SubtitleTrackParser extends pJ {

  public final int kind;

  public SubtitleTrackParser(int kind) {
    super();
    this.kind = kind;
  }

  @Override
  public final EntryList parseSubtitles(InputBuffer inputBuffer, ByteBuffer byteBuffer) {
    switch (this.kind) {
      case 0:
        // The leading byte must be 116; otherwise there is nothing to parse and null is returned.
        if (byteBuffer.get() != 116) {
          return null;
        }
        BitReader bitReader = new BitReader(byteBuffer.limit(), byteBuffer.array());
        bitReader.skipBits(12);
        int bits = bitReader.readBits(12);
        // The 12-bit section length is counted from the current byte, giving the byte offset where
        // the section ends.
        int bytePosition = bitReader.getBytePosition() + bits;
        bitReader.skipBits(44);
        // Skips a variable-length block whose 12-bit length prefix is read just before it.
        bitReader.skipBytes(bitReader.readBits(12));
        bitReader.skipBits(16);
        ArrayList arrayList = new ArrayList();
        // Stops 4 bytes before the section end, so the section's trailing 4 bytes are never read
        // as an entry.
        while (bitReader.getBytePosition() < bytePosition - 4) {
          bitReader.skipBits(48);
          // This 8-bit value is stored with each entry that is emitted.
          int bits2 = bitReader.readBits(8);
          bitReader.skipBits(4);
          int bits3 = bitReader.readBits(12);
          // End offset of this entry's descriptor loop, computed from its 12-bit length.
          int bytePosition2 = bitReader.getBytePosition() + bits3;
          String suffix = null;
          String prefix = null;
          while (bitReader.getBytePosition() < bytePosition2) {
            int bits4 = bitReader.readBits(8);
            int bits5 = bitReader.readBits(8);
            int bytePosition3 = bitReader.getBytePosition() + bits5;
            if (bits4 == 2) {
              int bits6 = bitReader.readBits(16);
              bitReader.skipBits(8);
              // Only tag 2 with a 16-bit value of 3 holds prefix strings; other values are skipped
              // by the seek that follows.
              if (bits6 == 3) {
                while (bitReader.getBytePosition() < bytePosition3) {
                  int bits7 = bitReader.readBits(8);
                  byte[] temp = new byte[bits7];
                  bitReader.readBytes(bits7, temp);
                  // Each length-prefixed string replaces the one before it, so the last string in
                  // the descriptor is used.
                  prefix = new String(temp, j8.a);
                  int bits8 = bitReader.readBits(8);
                  for (int i = 0; i < bits8; i++) {
                    bitReader.skipBytes(bitReader.readBits(8));
                  }
                }
              }
            } else if (bits4 == 21) {
              // Tag 21 uses its whole body, of the descriptor's length, as the suffix.
              byte[] temp = new byte[bits5];
              bitReader.readBytes(bits5, temp);
              suffix = new String(temp, j8.a);
            }
            // Seeking to the computed end keeps the reader aligned even when a descriptor was only
            // partly read or not read at all.
            bitReader.setBitPosition(bytePosition3 * 8);
          }
          bitReader.setBitPosition(bytePosition2 * 8);
          // Entries missing either string are dropped; prefix and suffix are joined in that order.
          if (prefix != null && suffix != null) {
            arrayList.add(new AitInfo(prefix.concat(suffix), bits2));
          }
        }
        return arrayList.isEmpty() ? null : new EntryList(arrayList);
      default:
        // The whole buffer up to its limit becomes one entry.
        MetadataEntry[] entries = new MetadataEntry[1];
        byte[] data = byteBuffer.array();
        entries[0] = readMediaEntry(new ParsableBytes(byteBuffer.limit(), data));
        return new EntryList(entries);
    }
  }

  public static Vg readMediaEntry(ParsableBytes parsableBytes) {
    String firstText = parsableBytes.readString();
    // getClass throws NullPointerException on a null string, so both strings must be present.
    firstText.getClass();
    String secondText = parsableBytes.readString();
    secondText.getClass();
    long firstNumber = parsableBytes.readLong();
    long secondNumber = parsableBytes.readLong();
    byte[] data = parsableBytes.data;
    // The bytes left from the current position up to the limit are copied, so the new entry does
    // not share the buffer's array.
    return new Vg(firstText, secondText, firstNumber, secondNumber, Arrays.copyOfRange(data, parsableBytes.position, parsableBytes.limit));
  }
}
