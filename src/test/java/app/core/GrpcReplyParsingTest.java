package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import org.junit.Test;

/** Reading the gRPC answers' protobuf fields (GrpcVideoApi over ProtoReader). */
public class GrpcReplyParsingTest {

    /** Repeated messages under a field come back in order; varints and fixed fields in between are skipped. */
    @Test
    public void extractsEveryLengthDelimitedOccurrence() {
        // field 1 = {0x08 0x05}, field 2 varint 300, field 3 fixed32, field 1 = {0x08 0x07}
        byte[] data = {0x0a, 2, 0x08, 5, 0x10, (byte) 0xac, 0x02, 0x1d, 1, 2, 3, 4, 0x0a, 2, 0x08, 7};
        ArrayList fields = GrpcVideoApi.extractFields(1, data);
        assertEquals(2, fields.size());
        assertArrayEquals(new byte[] {0x08, 5}, (byte[]) fields.get(0));
        assertEquals(7L, GrpcVideoApi.readLongField((byte[]) fields.get(1), 1));
        assertEquals(300L, GrpcVideoApi.readLongField(data, 2));
    }

    /** A length running past the end yields the bytes that remain instead of failing. */
    @Test
    public void truncatedFieldGivesWhatRemains() {
        byte[] data = {0x0a, 9, 'a', 'b'};
        ArrayList fields = GrpcVideoApi.extractFields(1, data);
        assertEquals(1, fields.size());
        assertArrayEquals(new byte[] {'a', 'b'}, (byte[]) fields.get(0));
    }
}
