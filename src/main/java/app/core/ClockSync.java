package app.core;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The device clock's offset from network time, asked once from an SNTP server. value is the
 * offset in ms to add to SystemClock.elapsedRealtime() to get the server's wall-clock time;
 * loaded tells whether it has been fetched. Loads take loadLock; value and loaded are read and
 * written under valueLock.
 */
public final class ClockSync {
    public static final Object loadLock = new Object();
    public static final Object valueLock = new Object();
    public static boolean loaded;
    public static long value;

    /** The SNTP server asked. */
    public static final String host = "time.android.com";

    private static final int PORT = 123;
    private static final int TIMEOUT_MS = 1000;
    private static final int PACKET_SIZE = 48;
    /** Seconds from 1900 (NTP epoch) to 1970 (Unix epoch). */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private ClockSync() {
    }

    /**
     * Sends one SNTP request and returns the offset of the server's time from the elapsed-realtime
     * clock, in ms. Throws if the server does not answer or answers with an unusable packet.
     */
    public static long fetch() throws IOException {
        InetAddress address = InetAddress.getByName(host);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            byte[] buffer = new byte[PACKET_SIZE];
            // LI 0, version 3, mode 3 (client).
            buffer[0] = 0x1b;
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, PORT));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);
            int leap = (buffer[0] >> 6) & 0x3;
            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            if (leap == 3 || (mode != 4 && mode != 5) || stratum < 1 || stratum > 15 || transmitTime == 0) {
                throw new IOException("SNTP: unusable answer (leap " + leap + ", mode " + mode + ", stratum " + stratum + ")");
            }
            // The usual SNTP estimate: the mean of the two one-way offsets.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            long ntpTime = responseTime + clockOffset;
            return ntpTime - responseTicks;
        }
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    private static void writeTimestamp(byte[] buffer, int offset, long timeMs) {
        long seconds = timeMs / 1000L;
        long milliseconds = timeMs - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset] = (byte) (seconds >> 24);
        buffer[offset + 1] = (byte) (seconds >> 16);
        buffer[offset + 2] = (byte) (seconds >> 8);
        buffer[offset + 3] = (byte) seconds;
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset + 4] = (byte) (fraction >> 24);
        buffer[offset + 5] = (byte) (fraction >> 16);
        buffer[offset + 6] = (byte) (fraction >> 8);
        // The last byte is random noise, as clients commonly send.
        buffer[offset + 7] = (byte) (Math.random() * 255.0);
    }
}
