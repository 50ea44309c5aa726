/*
 * Tests BiliUtil's pssh parser on boxes built by the helper below, and its frame-length lookup on
 * sample-rate and size-code pairs. Input that should be rejected gives null or -1.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BiliUtil's pssh box parser and AC-3 frame size table, on bytes built here. */
@RunWith(RobolectricTestRunner.class)
public final class BiliUtilMediaTest {
    private static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /**
     * Writes the declared size, type, version in the top byte of the next word, the 16-byte system
     * ID, data length and data; extra appends zero bytes so the buffer can outgrow the declared
     * size.
     */
    private static byte[] pssh(int declaredSize, int type, int version, byte[] data, int extra) {
        ByteBuffer box = ByteBuffer.allocate(32 + data.length + extra);
        box.putInt(declaredSize).putInt(type).putInt(version << 24);
        box.putLong(WIDEVINE.getMostSignificantBits()).putLong(WIDEVINE.getLeastSignificantBits());
        box.putInt(data.length).put(data);
        return box.array();
    }

    @Test
    public void parsesVersion0Box() {
        byte[] data = {1, 2, 3};
        // Declared size 35 is the 32-byte fixed part plus three data bytes.
        PsshData parsed = BiliUtil.INSTANCE.parsePsshInfo(pssh(35, 0x70737368, 0, data, 0));
        assertEquals(WIDEVINE, parsed.uuid);
        assertEquals(0, parsed.version);
        assertArrayEquals(data, parsed.data);
    }

    @Test
    public void refusesWrongSizeTypeVersionAndShortInput() {
        byte[] data = {1, 2, 3};
        // One extra trailing byte makes the buffer 36 bytes against the declared 35, so the box is
        // refused.
        assertNull(BiliUtil.INSTANCE.parsePsshInfo(pssh(35, 0x70737368, 0, data, 1)));
        assertNull(BiliUtil.INSTANCE.parsePsshInfo(pssh(35, 0x6d6f6f76, 0, data, 0)));
        assertNull(BiliUtil.INSTANCE.parsePsshInfo(pssh(35, 0x70737368, 2, data, 0)));
        // 31 bytes is one short of the 32-byte fixed part.
        assertNull(BiliUtil.INSTANCE.parsePsshInfo(new byte[31]));
    }

    @Test
    public void ac3FrameLengthFromSampleRateAndSizeCode() {
        assertEquals(128, BiliUtil.INSTANCE.mp3FrameLength(0, 0));
        assertEquals(140, BiliUtil.INSTANCE.mp3FrameLength(1, 1));
        assertEquals(192, BiliUtil.INSTANCE.mp3FrameLength(2, 0));
        // Sample-rate code 3 and size code 38 fall outside the lookup and give -1.
        assertEquals(-1, BiliUtil.INSTANCE.mp3FrameLength(3, 0));
        assertEquals(-1, BiliUtil.INSTANCE.mp3FrameLength(0, 38));
    }
}
