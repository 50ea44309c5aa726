package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The reads the extractors and BiliUtil's pssh parser make, on bytes built here. */
public final class ParsableBytesTest {

    /** An ID3v2 header as the AC-3/AC-4 sniffers read it: "ID3", 3 skipped bytes, synchsafe size. */
    @Test
    public void readsId3HeaderAndSynchSafeSize() {
        // Size 1000 = 0b111_1101000 -> synchsafe bytes 00 00 07 68.
        byte[] tag = {'I', 'D', '3', 4, 0, 0, 0x00, 0x00, 0x07, 0x68};
        ParsableBytes header = new ParsableBytes(10);
        System.arraycopy(tag, 0, header.data, 0, 10);
        header.setPosition(0);
        assertEquals(4801587, header.readInt24());
        header.skip(3);
        assertEquals(1000, header.readSize());
        assertEquals(0, header.bytesLeft());
    }

    /** A 'pssh' box header: big-endian size, type, version byte and a 16-byte system ID. */
    @Test
    public void readsBigAndLittleEndianFields() {
        byte[] box = {0, 0, 0, 32, 'p', 's', 's', 'h', 1, 0, 0, 0,
                0x10, 0x77, (byte) 0xEF, (byte) 0xEC, (byte) 0xC0, (byte) 0xB2, 0x4D, 0x02,
                (byte) 0xAC, (byte) 0xE3, 0x3C, 0x1E, 0x52, (byte) 0xE2, (byte) 0xFB, 0x4B,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        ParsableBytes atom = new ParsableBytes(box);
        assertEquals(32, atom.readInt());
        assertEquals(0x70737368, atom.readInt());
        assertEquals(1, FourCc.getFirstByte(atom.readInt()));
        assertEquals(0x1077EFECC0B24D02L, atom.readLong());
        atom.skipBytes(8);
        assertEquals(0xFFFFFFFFL, atom.readUnsignedIntLE());
        atom.setPosition(28);
        try {
            atom.readUnsignedIntToInt();
            fail("an unsigned int above Integer.MAX_VALUE must be refused");
        } catch (IllegalStateException expected) {
        }
    }

    /** The FLAC frame number is coded like a UTF-8 character; a bad first byte is refused. */
    @Test
    public void readsUtf8CodedNumberAndRefusesBadCoding() {
        ParsableBytes twoBytes = new ParsableBytes(new byte[]{(byte) 0xC2, (byte) 0xA9});
        assertEquals(0xA9, twoBytes.readEncodedLong());
        assertEquals(2, twoBytes.position);
        ParsableBytes bad = new ParsableBytes(new byte[]{(byte) 0xFF, 0});
        try {
            bad.readUtf8Long();
            fail("0xFF starts no coded number");
        } catch (NumberFormatException expected) {
        }
        ParsableBytes badContinuation = new ParsableBytes(new byte[]{(byte) 0xC2, 0x29});
        try {
            badContinuation.readEncodedLong();
            fail("a continuation byte must start with bits 10");
        } catch (NumberFormatException expected) {
        }
    }

    /** Zero-terminated strings as an event message carries them; reading stops at the limit. */
    @Test
    public void readsTerminatedStringsUpToTheLimit() {
        byte[] data = {'u', 'r', 'n', 0, 'v', '1', 'x', 'x'};
        ParsableBytes bytes = new ParsableBytes(6, data);
        assertEquals("urn", bytes.readString());
        assertEquals("v1", bytes.readString());
        assertNull(bytes.readString());
    }

    /** Truncated input: reading past the array fails, and positions past the limit are refused. */
    @Test
    public void truncatedInputFails() {
        ParsableBytes bytes = new ParsableBytes(new byte[]{0x0B, 0x77});
        assertEquals(0x0B77, bytes.readUnsignedShort());
        try {
            bytes.readUnsignedByte();
            fail("no byte is left");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        try {
            new ParsableBytes(4).skipBytes(5);
            fail("skipping past the limit must fail");
        } catch (IllegalArgumentException expected) {
        }
    }
}
