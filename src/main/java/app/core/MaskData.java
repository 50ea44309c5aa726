package app.core;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The danmaku mask of a part as far as the player has read it: the mask file's table of
 * segments (each a {start ms, byte offset} pair; the frames of a segment follow at its offset)
 * and where the file is. The file starts with "MASK", a version, a check word and the segment
 * count, then the table.
 */
public final class MaskData {
    public final String url;
    public final ArrayList segments;

    public MaskData(String url, ArrayList segments) {
        this.url = url;
        this.segments = segments;
    }

    /** Reads the segment table of the mask file at {@code url} (blocking), or null when it is not a mask file. */
    public static MaskData load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            for (Object header : MediaHelper.headersForUrl(url).entrySet()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) header;
                connection.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            InputStream in = connection.getInputStream();
            DataInputStream data = new DataInputStream(in);
            byte[] magic = new byte[4];
            data.readFully(magic);
            if (magic[0] != 'M' || magic[1] != 'A' || magic[2] != 'S' || magic[3] != 'K') {
                return null;
            }
            data.readInt();
            data.readInt();
            int count = data.readInt();
            if (count < 0 || count > 100000) {
                return null;
            }
            ArrayList segments = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                long start = data.readLong();
                long offset = data.readLong();
                segments.add(new long[]{start, offset});
            }
            in.close();
            return new MaskData(url, segments);
        } catch (Exception e) {
            android.util.Log.w("NativePlayer", "danmaku mask " + url + " unreadable", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the frames of segment {@code index} (blocking): the segment's bytes (from its offset to
     * the next segment's) are gzip data holding frames, each a 4-byte length, an 8-byte time (ms)
     * and that many bytes of picture (an SVG data URI). Each frame becomes {time, picture} (the
     * form DanmakuView's frameTimes take); null when the file can't be read.
     */
    public final ArrayList loadFrames(int index) {
        if (index < 0 || index >= segments.size()) {
            return null;
        }
        long start = ((long[]) segments.get(index))[1];
        long end = index + 1 < segments.size() ? ((long[]) segments.get(index + 1))[1] : -1L;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            for (Object header : MediaHelper.headersForUrl(url).entrySet()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) header;
                connection.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            connection.setRequestProperty("Range", "bytes=" + start + "-" + (end > start ? String.valueOf(end - 1) : ""));
            InputStream in = connection.getInputStream();
            DataInputStream data = new DataInputStream(in);
            // A server that ignores the range sends the whole file.
            if (connection.getResponseCode() != 206) {
                data.skipNBytes(start);
            }
            byte[] packed = end > start ? new byte[(int) (end - start)] : null;
            if (packed != null) {
                data.readFully(packed);
            } else {
                packed = data.readAllBytes();
            }
            in.close();
            DataInputStream frames = new DataInputStream(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(packed)));
            ArrayList list = new ArrayList();
            try {
                while (true) {
                    int length;
                    try {
                        length = frames.readInt();
                    } catch (java.io.EOFException e) {
                        break;
                    }
                    long time = frames.readLong();
                    byte[] picture = new byte[length];
                    frames.readFully(picture);
                    list.add(new SaveResult(Long.valueOf(time), new String(picture, java.nio.charset.StandardCharsets.UTF_8)));
                }
            } finally {
                frames.close();
            }
            return list;
        } catch (Exception e) {
            android.util.Log.w("NativePlayer", "danmaku mask segment " + index + " of " + url + " unreadable", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
