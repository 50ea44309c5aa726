package app.core;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class ProtoWriterTest {

    /** The next-page request: bvid in field 2, the fixed source in 4, page size 20 and offset in message 7. */
    @Test
    public void videoPageRequestIsEncodedAsProtobuf() throws Exception {
        byte[] actual = GrpcVideoApi.buildVideoPageRequest("BV1", "abc");

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[] {0x12, 3, 'B', 'V', '1'});
        byte[] source = "united.player-video-detail.0.0".getBytes(StandardCharsets.UTF_8);
        expected.write(0x22);
        expected.write(source.length);
        expected.write(source);
        expected.write(new byte[] {0x3a, 7, 0x08, 20, 0x12, 3, 'a', 'b', 'c'});
        assertArrayEquals(expected.toByteArray(), actual);
    }

    /** A blank bvid sends aid 0 in field 1; a negative int32 takes ten varint bytes. */
    @Test
    public void zeroAndNegativeValuesAreWritten() {
        ProtoWriter writer = new ProtoWriter(19);
        writer.writeInt64(1, 0L);
        writer.writeInt32(3, -1);
        assertArrayEquals(new byte[] {0x08, 0, 0x18, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1}, writer.toByteArray());
    }
}
