/*
 * Feeds LiveSocket byte-level input directly: a zlib-packed batch of server packets, a danmaku
 * meta array, a raw WebSocket frame and an HTTP reply, checking what each path delivers or throws.
 * Decoded messages are posted to the main looper, so the first test inspects that looper rather
 * than a screen. The stream tests set input, output and running on the socket by hand instead of
 * connecting.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.Deflater;

/** The live room socket's packet handling and its closed-connection paths. */
@RunWith(RobolectricTestRunner.class)
public class LiveSocketTest {

    /**
     * A 16-byte big-endian header, then the body: total length, header length 16, protocol
     * version, operation and sequence 1. A 10-byte body gives a length field of 26.
     */
    private static byte[] packet(int version, int operation, byte[] body) {
        return ByteBuffer.allocate(16 + body.length).putInt(16 + body.length).putShort((short) 16)
                .putShort((short) version).putInt(operation).putInt(1).put(body).array();
    }

    /**
     * zlib-wrapped deflate (Deflater's default), read out 1 KB at a time until finished.
     */
    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer));
        return out.toByteArray();
    }

    @Test
    public void zlibBatchOfDanmakuIsDeliveredOnTheMainThread() throws Exception {
        LiveSocket socket = new LiveSocket();
        String danmaku = "{\"cmd\":\"DANMU_MSG:4:0:2:2:2:0\",\"info\":[[0,1,25,16777215,1700000000000],\"hello\",[42,\"u\"]]}";
        String watched = "{\"cmd\":\"WATCHED_CHANGE\",\"data\":{\"num\":120}}";
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        inner.write(packet(0, LiveSocket.OP_MESSAGE, danmaku.getBytes(StandardCharsets.UTF_8)));
        inner.write(packet(0, LiveSocket.OP_MESSAGE, watched.getBytes(StandardCharsets.UTF_8)));
        // Version 2 marks the body as compressed; inside are two whole version-0 packets, which
        // handlePackets must split after inflating.
        byte[] batch = packet(2, LiveSocket.OP_MESSAGE, deflate(inner.toByteArray()));

        socket.handlePackets(batch, 0, batch.length);

        // One danmaku and one count update wait on the main looper; with no screen attached they
        // do nothing when run.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emotesComeFromTheSingleEmoteAndTheInlineMap() throws Exception {
        // Index 13 holds a single emote object and index 15 an extra field whose string value is
        // itself JSON, with an emots map keyed by emote text.
        JSONArray meta = new JSONArray("[0,1,25,16777215,0,0,0,\"\",0,0,0,\"\",0,"
                + "{\"url\":\"https://i0.hdslb.com/e.png\"},0,{\"extra\":\"{\\\"emots\\\":{\\\"[dog]\\\":{\\\"url\\\":\\\"https://i0.hdslb.com/d.png\\\"}}}\"}]");
        HashMap<String, String> emotes = LiveSocket.parseEmotes("[dog]", meta);
        assertEquals("https://i0.hdslb.com/d.png", emotes.get("[dog]"));
        // Plain text with no emote data yields null, not an empty map.
        assertNull(LiveSocket.parseEmotes("plain", new JSONArray("[0,1,25,16777215,0]")));
    }

    @Test
    public void closeFrameEndsTheReadLoop() throws Exception {
        LiveSocket socket = new LiveSocket();
        // 0x88 0x00 is a WebSocket frame with FIN set, opcode 8 (close) and no payload; running
        // must be true for the loop to read it.
        socket.input = new ByteArrayInputStream(new byte[]{(byte) 0x88, 0x00});
        socket.running = true;
        try {
            socket.readLoop();
            fail("a close frame must end the loop");
        } catch (EOFException expected) {
            assertTrue(expected.getMessage().contains("closed"));
        }
    }

    @Test
    public void handshakeRefusedByTheServerFails() throws Exception {
        LiveSocket socket = new LiveSocket();
        socket.output = new ByteArrayOutputStream();
        // Any status other than 101 Switching Protocols fails the handshake, with the status in
        // the exception message.
        socket.input = new ByteArrayInputStream("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        try {
            socket.handshake("broadcastlv.chat.bilibili.com", 443);
            fail("only 101 upgrades the connection");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("403"));
        }
    }

    @Test
    public void stoppedSocketSchedulesNoReconnect() {
        LiveSocket socket = new LiveSocket();
        // After disconnect, a reconnect asked for with the current generation posts nothing, so
        // the main looper stays idle.
        socket.disconnect();
        socket.disconnectMessage = "gone";
        socket.scheduleReconnect(socket.generation);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
