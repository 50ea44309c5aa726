/*
 * Serves 16-bit PCM audio as WAV over a local HTTP socket. start records the format, opens a
 * server socket on a free port, hands it to a WorkerTask thread, and returns the loopback URL.
 * pcmQueue holds up to 128 chunks shared with that worker.
 */
package app.core;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.concurrent.ArrayBlockingQueue;

public final class WavStreamServer {
    public volatile boolean running;
    public ServerSocket serverSocket;
    public final ArrayBlockingQueue pcmQueue = new ArrayBlockingQueue(128);
    public int sampleRate = 44100;
    public int channelCount = 2;

    public static byte[] buildWavHeader(int sampleRate, int channels) {
        // Bytes per second for 16-bit samples; e.g. 44100 Hz stereo gives 44100 × 2 × 2 = 176400.
        int byteRate = sampleRate * channels * 2;
        byte[] header = new byte[44];
        ByteBuffer buf = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        Charset charset = TextCharsets.usAscii;
        buf.put("RIFF".getBytes(charset));
        buf.putInt(Integer.MAX_VALUE - 8);
        buf.put("WAVE".getBytes(charset));
        buf.put("fmt ".getBytes(charset));
        buf.putInt(16);
        buf.putShort((short) 1);
        buf.putShort((short) channels);
        buf.putInt(sampleRate);
        buf.putInt(byteRate);
        // Block align: 2 channels × 2 bytes gives 4 bytes per frame.
        buf.putShort((short) (channels * 2));
        buf.putShort((short) 16);
        buf.put("data".getBytes(charset));
        buf.putInt(Integer.MAX_VALUE - 44);
        return header;
    }

    public final String start(int sampleRate, int channelCount) throws IOException {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        // Port 0 lets the system pick a free port, which is read back for the URL.
        ServerSocket socket = new ServerSocket(0);
        serverSocket = socket;
        // Set before the worker starts, so the worker sees running as true.
        running = true;
        int localPort = socket.getLocalPort();
        new Thread(new WorkerTask(this, socket, 26), "PcmStreamServer").start();
        return "http://127.0.0.1:" + localPort + "/audio.wav";
    }
}
