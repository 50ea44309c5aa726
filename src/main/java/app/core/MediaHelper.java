package app.core;

import android.content.Context;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import javax.net.ssl.SSLSocket;

/**
 * Kotlin's {@code Unit} and the app's other shared singletons, each one an instance told apart
 * by its kind, with static helpers beside them.
 */
public class MediaHelper {
    /** The one value of a function that returns nothing. */
    public static final MediaHelper UNIT = new MediaHelper(0);

    /** The value a lazy holder keeps until it has computed its own. */
    public static final MediaHelper UNINITIALIZED_VALUE = new MediaHelper(1);

    /** Returned by a dialog launcher that delivers its result later through a callback. */
    public static final MediaHelper NO_RESULT = new MediaHelper(2);

    public static final MediaHelper INSTANCE = new MediaHelper(3);

    public static final MediaHelper MARKER_4 = new MediaHelper(4);

    public static final MediaHelper MARKER_10 = new MediaHelper(10);

    public static final MediaHelper MARKER_15 = new MediaHelper(15);

    public static final MediaHelper MARKER_20 = new MediaHelper(20);

    public static final MediaHelper MARKER_23 = new MediaHelper(23);

    /** The default authenticator of an HTTP client. */
    public static final MediaHelper AUTH_DEFAULT = new MediaHelper(30);

    /** The authenticator that answers no challenge. */
    public static final MediaHelper AUTH_NONE = new MediaHelper(31);

    public static final MediaHelper AUTH_FALLBACK = new MediaHelper(32);

    /** Which singleton this is. */
    public final int kind;

    public MediaHelper(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return kind == 0 ? "kotlin.Unit" : "MediaHelper(" + kind + ")";
    }

    /**
     * Loads {@code url} as a round avatar of {@code sizePx} × {@code sizePx} px into {@code view}
     * through the app's image loader. A url without a size ("@") asks the image server for that
     * size; an empty one clears the view, so a recycled row keeps no earlier avatar.
     */
    public static void loadAvatar(ImageView view, String url, int sizePx) {
        RequestManager requests = Glide.with(view.getContext());
        if (url == null || url.length() == 0) {
            requests.clear(view);
            view.setImageDrawable(null);
            return;
        }
        String sized = url.contains("@") || sizePx <= 0 ? url : url + "@" + sizePx + "w_" + sizePx + "h.webp";
        ((ImageRequest2) requests.load(sized).overrideSize(sizePx, sizePx).circleCrop()).into(view);
    }

    /**
     * A non-zero code of a site answer (HistoryTask's history search): -101 (not logged in) marks
     * the active account's session expired, the rule AuthManager applies to its own answers.
     */
    public static void handleErrorCode(int code) {
        if (code == -101) {
            AccountStore.markSessionExpired(AccountStore.getActiveAccountId());
        }
    }

    // ---- day ids of the usage statistics: "yyyy-MM-dd" in local time ----

    /** The local day of the moment, e.g. "2026-12-15". */
    public static String formatTimestamp(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeMs));
    }

    /** The start of the local day named by the id, or 0 when the id is not a day. */
    public static long parseDateId(String dayId) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dayId);
            return date != null ? date.getTime() : 0L;
        } catch (ParseException e) {
            return 0L;
        }
    }

    // ---- network ----

    /** The device's first non-loopback IPv4 address, or null when it has none. */
    public static String getLocalIpAddress() {
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            for (Object each : Collections.list(interfaces)) {
                NetworkInterface networkInterface = (NetworkInterface) each;
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (Object address : Collections.list(networkInterface.getInetAddresses())) {
                    InetAddress inetAddress = (InetAddress) address;
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** Same as {@link #getLocalIpAddress}. */
    public static String localIpAddress() {
        return getLocalIpAddress();
    }

    /**
     * The request headers a stream URL is fetched with: the browser user agent the site's web
     * API is called with, and the site as referer (the live site for live streams, the main site
     * for video and audio, also when the URL is not known).
     */
    public static java.util.Map headersForUrl(String url) {
        java.util.LinkedHashMap headers = new java.util.LinkedHashMap();
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36");
        boolean live = url != null && (url.contains("/live-bvc/") || url.contains("live.bilibili.com") || url.contains(".live-"));
        headers.put("Referer", live ? "https://live.bilibili.com/" : "https://www.bilibili.com/");
        return headers;
    }

    /**
     * The URL of the video track at {@code quality} with the codec string {@code codec} in a play
     * URL answer (the payload or its "dash" block): the track of that quality and codec, else the
     * first of that quality, else the first track; a progressive answer gives its first part.
     * Null when the answer has no stream.
     */
    public static String getBaseUrl(org.json.JSONObject answer, int quality, String codec) {
        if (answer == null) {
            return null;
        }
        org.json.JSONObject dash = answer.optJSONObject("dash");
        if (dash == null) {
            dash = answer;
        }
        org.json.JSONArray videos = dash.optJSONArray("video");
        if (videos == null || videos.length() == 0) {
            org.json.JSONArray parts = answer.optJSONArray("durl");
            org.json.JSONObject first = parts != null ? parts.optJSONObject(0) : null;
            String url = first != null ? first.optString("url", "") : "";
            return url.length() > 0 ? url : null;
        }
        org.json.JSONObject sameQuality = null;
        for (int i = 0; i < videos.length(); i++) {
            org.json.JSONObject video = videos.optJSONObject(i);
            if (video == null || video.optInt("id") != quality) {
                continue;
            }
            if (codec != null && codec.length() > 0 && video.optString("codecs", "").startsWith(codec)) {
                return trackUrl(video);
            }
            if (sameQuality == null) {
                sameQuality = video;
            }
        }
        org.json.JSONObject chosen = sameQuality != null ? sameQuality : videos.optJSONObject(0);
        return chosen != null ? trackUrl(chosen) : null;
    }

    /** A DASH track's URL: "baseUrl", else "base_url"; null when it has neither. */
    private static String trackUrl(org.json.JSONObject track) {
        String url = track.optString("baseUrl", "");
        if (url.length() == 0) {
            url = track.optString("base_url", "");
        }
        return url.length() > 0 ? url : null;
    }

    /** Enables TLS 1.2 and 1.3 on the socket where it supports them, beside what is enabled. */
    public static void enableModernProtocols(SSLSocket socket) {
        List supported = Arrays.asList(socket.getSupportedProtocols());
        ArrayList enabled = new ArrayList(Arrays.asList(socket.getEnabledProtocols()));
        for (String protocol : new String[]{"TLSv1.2", "TLSv1.3"}) {
            if (supported.contains(protocol) && !enabled.contains(protocol)) {
                enabled.add(protocol);
            }
        }
        socket.setEnabledProtocols((String[]) enabled.toArray(new String[0]));
    }

    // ---- TLS for the update and plug-in downloads on old releases ----

    /**
     * The socket factory the update check and downloads put on their https connections; null
     * while the platform's own is good enough (API 21 and up) or before {@link #initTls} ran.
     */
    public static volatile javax.net.ssl.SSLSocketFactory sslFactory;

    /** True when {@link #sslFactory} came from the platform's TLS, not from Conscrypt. */
    public static volatile boolean platformTls;

    private static boolean tlsInitialized;

    /**
     * Sets up {@link #sslFactory} once. Below API 21 the platform lacks TLS 1.2 by default, so
     * Conscrypt's context is used where it loads, else the platform's; every socket then gets SNI
     * and the modern protocols. A failure leaves the factory null and the platform default in use.
     */
    public static synchronized void initTls(Context context) {
        if (tlsInitialized) {
            return;
        }
        tlsInitialized = true;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            return;
        }
        try {
            javax.net.ssl.SSLContext sslContext = null;
            ConscryptPlatform conscrypt = ConscryptPlatform.create();
            if (conscrypt != null) {
                sslContext = conscrypt.newSslContext();
            }
            boolean platform = sslContext == null;
            if (platform) {
                sslContext = javax.net.ssl.SSLContext.getInstance("TLS");
            }
            sslContext.init(null, null, null);
            sslFactory = new SniSocketFactory(sslContext.getSocketFactory());
            platformTls = platform;
        } catch (Exception e) {
            android.util.Log.w("MediaHelper", "TLS setup failed", e);
            sslFactory = null;
        }
    }

    // ---- the numpad's digit pieces: dots for the PIN typed so far ----

    /** One dot per digit typed. */
    public static void renderPinDots(android.widget.TextView digitView, StringBuilder pin) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < pin.length(); i++) {
            dots.append('\u25CF');
        }
        digitView.setText(dots);
    }

    /** Removes the last digit typed, if any. */
    public static void onBackspace(android.widget.TextView digitView, StringBuilder pin) {
        if (pin.length() > 0) {
            pin.setLength(pin.length() - 1);
        }
        renderPinDots(digitView, pin);
    }

    /**
     * A numpad key: 0..9 adds the digit (up to 16) and clears the error line, a negative value
     * removes the last digit, any other value confirms; {@code onInput} then gets the PIN typed
     * so far.
     */
    public static void onDigitPressed(StringBuilder pin, android.widget.TextView digitView, android.widget.TextView errorView,
                                      ValueTransform onInput, int value) {
        if (value >= 0 && value <= 9) {
            if (pin.length() < 16) {
                pin.append((char) ('0' + value));
            }
            errorView.setText("");
        } else if (value < 0) {
            onBackspace(digitView, pin);
            return;
        }
        renderPinDots(digitView, pin);
        onInput.invoke(pin.toString());
    }

    /**
     * The remote's digit keys (and the number pad's) type on the numpad and delete removes a
     * digit; true when the key was one of them. Only the first press counts.
     */
    public static boolean handlePinKey(StringBuilder pin, android.widget.TextView errorView, android.widget.TextView digitView,
                                       ValueTransform onInput, int keyCode, android.view.KeyEvent event) {
        int digit = -1;
        if (keyCode >= android.view.KeyEvent.KEYCODE_0 && keyCode <= android.view.KeyEvent.KEYCODE_9) {
            digit = keyCode - android.view.KeyEvent.KEYCODE_0;
        } else if (keyCode >= android.view.KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= android.view.KeyEvent.KEYCODE_NUMPAD_9) {
            digit = keyCode - android.view.KeyEvent.KEYCODE_NUMPAD_0;
        } else if (keyCode != android.view.KeyEvent.KEYCODE_DEL) {
            return false;
        }
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            onDigitPressed(pin, digitView, errorView, onInput, digit);
        }
        return true;
    }

    // ---- QR codes: byte mode, error correction level M, versions 1 to 10 ----

    /**
     * Error correction of level M per version 1..10: codewords per block, then the blocks and
     * their data codewords (a second group has one data codeword more).
     */
    private static final int[][] QR_BLOCKS_M = {
            {10, 1, 16, 0, 0}, {16, 1, 28, 0, 0}, {26, 1, 44, 0, 0}, {18, 2, 32, 0, 0}, {24, 2, 43, 0, 0},
            {16, 4, 27, 0, 0}, {18, 4, 31, 0, 0}, {22, 2, 38, 2, 39}, {22, 3, 36, 2, 37}, {26, 4, 43, 1, 44}};

    /** Centres of the alignment patterns per version 1..10. */
    private static final int[][] QR_ALIGNMENT = {
            {}, {6, 18}, {6, 22}, {6, 26}, {6, 30}, {6, 34}, {6, 22, 38}, {6, 24, 42}, {6, 26, 46}, {6, 28, 50}};

    /**
     * The text as a QR code (UTF-8 bytes, level M) drawn black on white in a square bitmap of
     * {@code size} pixels with a quiet zone of four modules; null when the text is too long for
     * version 10 or the size is too small for the modules.
     */
    public static android.graphics.Bitmap renderQrBitmap(String text, int size) {
        BitMatrix matrix = encodeQr(text);
        if (matrix == null) {
            return null;
        }
        int modules = matrix.width + 8;
        int scale = size / modules;
        if (scale < 1) {
            return null;
        }
        int offset = (size - matrix.width * scale) / 2;
        int[] pixels = new int[size * size];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < matrix.height; y++) {
            for (int x = 0; x < matrix.width; x++) {
                if (!matrix.get(x, y)) {
                    continue;
                }
                for (int dy = 0; dy < scale; dy++) {
                    int row = (offset + y * scale + dy) * size + offset + x * scale;
                    java.util.Arrays.fill(pixels, row, row + scale, 0xFF000000);
                }
            }
        }
        return android.graphics.Bitmap.createBitmap(pixels, size, size, android.graphics.Bitmap.Config.ARGB_8888);
    }

    /** The modules of the text's QR code (dark = set), or null when it does not fit version 10. */
    public static BitMatrix encodeQr(String text) {
        byte[] data = (text == null ? "" : text).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        int version = 0;
        int dataCodewords = 0;
        for (int v = 1; v <= 10; v++) {
            int[] blocks = QR_BLOCKS_M[v - 1];
            int capacity = blocks[1] * blocks[2] + blocks[3] * blocks[4];
            int countBits = v < 10 ? 8 : 16;
            if (4 + countBits + data.length * 8 <= capacity * 8) {
                version = v;
                dataCodewords = capacity;
                break;
            }
        }
        if (version == 0) {
            return null;
        }
        // Mode 0100 (bytes), the count, the bytes, a terminator of up to four zero bits, pad bytes.
        int[] bits = new int[dataCodewords * 8];
        int length = 0;
        length = appendQrBits(bits, length, 4, 4);
        length = appendQrBits(bits, length, data.length, version < 10 ? 8 : 16);
        for (byte b : data) {
            length = appendQrBits(bits, length, b & 0xFF, 8);
        }
        length = Math.min(length + 4, bits.length);
        length = (length + 7) / 8 * 8;
        byte[] codewords = new byte[dataCodewords];
        for (int i = 0; i < length / 8; i++) {
            int value = 0;
            for (int j = 0; j < 8; j++) {
                value = (value << 1) | bits[i * 8 + j];
            }
            codewords[i] = (byte) value;
        }
        for (int i = length / 8, pad = 0; i < dataCodewords; i++, pad++) {
            codewords[i] = (byte) ((pad & 1) == 0 ? 0xEC : 0x11);
        }
        byte[] message = interleaveQrBlocks(codewords, QR_BLOCKS_M[version - 1]);

        int size = version * 4 + 17;
        // 0 light, 1 dark, -1 free for data.
        int[][] grid = new int[size][size];
        boolean[][] function = new boolean[size][size];
        for (int[] row : grid) {
            java.util.Arrays.fill(row, -1);
        }
        placeQrFunctionPatterns(grid, function, version);

        // Each mask is tried and the one with the lowest penalty kept.
        int[][] best = null;
        int bestPenalty = Integer.MAX_VALUE;
        for (int mask = 0; mask < 8; mask++) {
            int[][] candidate = new int[size][];
            for (int y = 0; y < size; y++) {
                candidate[y] = grid[y].clone();
            }
            placeQrFormatBits(candidate, mask);
            placeQrData(candidate, function, message, mask);
            int penalty = qrPenalty(candidate);
            if (penalty < bestPenalty) {
                bestPenalty = penalty;
                best = candidate;
            }
        }
        BitMatrix matrix = new BitMatrix(size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (best[y][x] == 1) {
                    matrix.bits[x / 32 + matrix.rowSize * y] |= 1 << (x & 31);
                }
            }
        }
        return matrix;
    }

    private static int appendQrBits(int[] bits, int length, int value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            bits[length++] = (value >>> i) & 1;
        }
        return length;
    }

    /** Splits the data codewords into blocks, adds each block's error correction and interleaves. */
    private static byte[] interleaveQrBlocks(byte[] data, int[] layout) {
        int ecLength = layout[0];
        int blockCount = layout[1] + layout[3];
        byte[][] dataBlocks = new byte[blockCount][];
        byte[][] ecBlocks = new byte[blockCount][];
        int offset = 0;
        int total = 0;
        for (int b = 0; b < blockCount; b++) {
            int length = b < layout[1] ? layout[2] : layout[4];
            dataBlocks[b] = java.util.Arrays.copyOfRange(data, offset, offset + length);
            ecBlocks[b] = reedSolomon(dataBlocks[b], ecLength);
            offset += length;
            total += length + ecLength;
        }
        byte[] out = new byte[total];
        int index = 0;
        int longest = Math.max(layout[2], layout[4]);
        for (int i = 0; i < longest; i++) {
            for (byte[] block : dataBlocks) {
                if (i < block.length) {
                    out[index++] = block[i];
                }
            }
        }
        for (int i = 0; i < ecLength; i++) {
            for (byte[] block : ecBlocks) {
                out[index++] = block[i];
            }
        }
        return out;
    }

    /** The {@code ecLength} error correction codewords of the block over GF(256). */
    private static byte[] reedSolomon(byte[] block, int ecLength) {
        GaloisField field = GaloisField.GF256;
        // The generator (x - a^0)(x - a^1)...(x - a^(ecLength-1)), highest degree first.
        int[] generator = {1};
        for (int i = 0; i < ecLength; i++) {
            int[] next = new int[generator.length + 1];
            int root = field.expTable[(i + field.generatorBase) % (field.size - 1)];
            for (int j = 0; j < generator.length; j++) {
                next[j] ^= generator[j];
                next[j + 1] ^= field.multiply(generator[j], root);
            }
            generator = next;
        }
        int[] remainder = new int[ecLength];
        for (byte b : block) {
            int factor = (b & 0xFF) ^ remainder[0];
            System.arraycopy(remainder, 1, remainder, 0, ecLength - 1);
            remainder[ecLength - 1] = 0;
            for (int j = 0; j < ecLength; j++) {
                remainder[j] ^= field.multiply(generator[j + 1], factor);
            }
        }
        byte[] out = new byte[ecLength];
        for (int i = 0; i < ecLength; i++) {
            out[i] = (byte) remainder[i];
        }
        return out;
    }

    private static void setQrModule(int[][] grid, boolean[][] function, int x, int y, boolean dark) {
        grid[y][x] = dark ? 1 : 0;
        function[y][x] = true;
    }

    /** Finder, separator, timing and alignment patterns, the dark module, version information. */
    private static void placeQrFunctionPatterns(int[][] grid, boolean[][] function, int version) {
        int size = grid.length;
        int[][] corners = {{0, 0}, {size - 7, 0}, {0, size - 7}};
        for (int[] corner : corners) {
            for (int dy = -1; dy <= 7; dy++) {
                for (int dx = -1; dx <= 7; dx++) {
                    int x = corner[0] + dx;
                    int y = corner[1] + dy;
                    if (x < 0 || y < 0 || x >= size || y >= size) {
                        continue;
                    }
                    boolean inFinder = dx >= 0 && dx <= 6 && dy >= 0 && dy <= 6;
                    boolean ring = dx == 0 || dx == 6 || dy == 0 || dy == 6;
                    boolean core = dx >= 2 && dx <= 4 && dy >= 2 && dy <= 4;
                    setQrModule(grid, function, x, y, inFinder && (ring || core));
                }
            }
        }
        int[] centres = QR_ALIGNMENT[version - 1];
        for (int cy : centres) {
            for (int cx : centres) {
                if (function[cy][cx]) {
                    continue;
                }
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        boolean dark = Math.max(Math.abs(dx), Math.abs(dy)) != 1;
                        setQrModule(grid, function, cx + dx, cy + dy, dark);
                    }
                }
            }
        }
        // Timing patterns where the alignment patterns left room.
        for (int i = 8; i < size - 8; i++) {
            if (!function[6][i]) {
                setQrModule(grid, function, i, 6, (i & 1) == 0);
            }
            if (!function[i][6]) {
                setQrModule(grid, function, 6, i, (i & 1) == 0);
            }
        }
        setQrModule(grid, function, 8, size - 8, true);
        // The format information areas are reserved here and written per mask.
        for (int i = 0; i < 9; i++) {
            function[8][i] = true;
            function[i][8] = true;
        }
        for (int i = 0; i < 8; i++) {
            function[8][size - 1 - i] = true;
            function[size - 1 - i][8] = true;
        }
        if (version >= 7) {
            int info = version << 12 | qrBchRemainder(version << 12, 0x1F25, 12);
            for (int n = 0; n < 18; n++) {
                boolean dark = ((info >>> n) & 1) != 0;
                int a = n / 3;
                int b = size - 11 + n % 3;
                setQrModule(grid, function, a, b, dark);
                setQrModule(grid, function, b, a, dark);
            }
        }
    }

    /** The remainder of {@code value} divided by the BCH generator of {@code degree}. */
    private static int qrBchRemainder(int value, int generator, int degree) {
        int remainder = value;
        for (int bit = 31 - Integer.numberOfLeadingZeros(remainder); bit >= degree; bit--) {
            if (((remainder >>> bit) & 1) != 0) {
                remainder ^= generator << (bit - degree);
            }
        }
        return remainder;
    }

    /** The 15 format bits (level M = 00, the mask) around the top-left finder and beside the others. */
    private static void placeQrFormatBits(int[][] grid, int mask) {
        int size = grid.length;
        int format = mask;
        int bits = (format << 10 | qrBchRemainder(format << 10, 0x537, 10)) ^ 0x5412;
        int[][] first = {{8, 0}, {8, 1}, {8, 2}, {8, 3}, {8, 4}, {8, 5}, {8, 7}, {8, 8}, {7, 8}, {5, 8}, {4, 8}, {3, 8}, {2, 8}, {1, 8}, {0, 8}};
        for (int i = 0; i < 15; i++) {
            int bit = (bits >>> i) & 1;
            grid[first[i][1]][first[i][0]] = bit;
            if (i < 8) {
                grid[8][size - 1 - i] = bit;
            } else {
                grid[size - 7 + (i - 8)][8] = bit;
            }
        }
    }

    /** Whether the mask flips the module at column x, row y. */
    private static boolean qrMaskBit(int mask, int x, int y) {
        switch (mask) {
            case 0:
                return ((x + y) & 1) == 0;
            case 1:
                return (y & 1) == 0;
            case 2:
                return x % 3 == 0;
            case 3:
                return (x + y) % 3 == 0;
            case 4:
                return ((y / 2 + x / 3) & 1) == 0;
            case 5:
                return (x * y) % 2 + (x * y) % 3 == 0;
            case 6:
                return (((x * y) % 2 + (x * y) % 3) & 1) == 0;
            default:
                return (((x * y) % 3 + (x + y) % 2) & 1) == 0;
        }
    }

    /** The message bits in the two-column zigzag from the bottom right, masked; leftover modules light. */
    private static void placeQrData(int[][] grid, boolean[][] function, byte[] message, int mask) {
        int size = grid.length;
        int bitIndex = 0;
        int totalBits = message.length * 8;
        int direction = -1;
        int y = size - 1;
        for (int x = size - 1; x > 0; x -= 2) {
            if (x == 6) {
                x--;
            }
            while (y >= 0 && y < size) {
                for (int i = 0; i < 2; i++) {
                    int xx = x - i;
                    if (function[y][xx]) {
                        continue;
                    }
                    boolean bit = false;
                    if (bitIndex < totalBits) {
                        bit = ((message[bitIndex >> 3] >>> (7 - (bitIndex & 7))) & 1) != 0;
                        bitIndex++;
                    }
                    if (qrMaskBit(mask, xx, y)) {
                        bit = !bit;
                    }
                    grid[y][xx] = bit ? 1 : 0;
                }
                y += direction;
            }
            direction = -direction;
            y += direction;
        }
    }

    /** The standard penalty of a masked symbol: runs, 2x2 blocks, finder-like patterns, dark balance. */
    private static int qrPenalty(int[][] grid) {
        int size = grid.length;
        int penalty = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < size; i++) {
                int run = 1;
                for (int j = 1; j <= size; j++) {
                    int previous = pass == 0 ? grid[i][j - 1] : grid[j - 1][i];
                    int current = j < size ? (pass == 0 ? grid[i][j] : grid[j][i]) : -1;
                    if (current == previous) {
                        run++;
                    } else {
                        if (run >= 5) {
                            penalty += 3 + run - 5;
                        }
                        run = 1;
                    }
                }
                for (int j = 0; j + 10 < size + 1 && j + 7 <= size; j++) {
                    if (qrFinderLike(grid, pass, i, j, size)) {
                        penalty += 40;
                    }
                }
            }
        }
        int dark = 0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                dark += grid[y][x];
                if (y + 1 < size && x + 1 < size) {
                    int v = grid[y][x];
                    if (v == grid[y][x + 1] && v == grid[y + 1][x] && v == grid[y + 1][x + 1]) {
                        penalty += 3;
                    }
                }
            }
        }
        int total = size * size;
        penalty += Math.abs(dark * 20 - total * 10) / total * 10;
        return penalty;
    }

    /** Whether dark-light 1:1:3:1:1 starts at j in the row (pass 0) or column with four light beside it. */
    private static boolean qrFinderLike(int[][] grid, int pass, int i, int j, int size) {
        int[] pattern = {1, 0, 1, 1, 1, 0, 1};
        for (int k = 0; k < 7; k++) {
            int v = pass == 0 ? grid[i][j + k] : grid[j + k][i];
            if (v != pattern[k]) {
                return false;
            }
        }
        boolean lightBefore = true;
        boolean lightAfter = true;
        for (int k = 1; k <= 4; k++) {
            int before = j - k;
            int after = j + 6 + k;
            if (before >= 0 && (pass == 0 ? grid[i][before] : grid[before][i]) != 0) {
                lightBefore = false;
            }
            if (after < size && (pass == 0 ? grid[i][after] : grid[after][i]) != 0) {
                lightAfter = false;
            }
        }
        return lightBefore || lightAfter;
    }

    // ---- danmaku filter dumps: a "<name>.jsonl" item file and a "<name>_summary.json" each ----

    /** How many dumps are kept; older ones are deleted. */
    private static final int KEPT_DUMPS = 5;

    /** The directory the filter dumps are written to. */
    public static File getDumpDirectory(Context context) {
        return new File(context.getFilesDir(), "danmaku_filter_dumps");
    }

    private static File[] summaries(File directory) {
        return directory.listFiles(file -> file.isFile() && file.getName().endsWith("_summary.json"));
    }

    /** The newest dump's summary file, or null when there is none. */
    public static File findLatestDump(Context context) {
        File[] summaries = summaries(getDumpDirectory(context));
        if (summaries == null || summaries.length == 0) {
            return null;
        }
        File latest = summaries[0];
        for (File summary : summaries) {
            if (summary.lastModified() > latest.lastModified()) {
                latest = summary;
            }
        }
        return latest;
    }

    /** Deletes all but the newest dumps in the directory, with their item files. */
    public static void deleteOldDumps(File directory) {
        if (directory == null) {
            return;
        }
        File[] summaries = summaries(directory);
        if (summaries == null || summaries.length <= KEPT_DUMPS) {
            return;
        }
        Arrays.sort(summaries, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (int i = KEPT_DUMPS; i < summaries.length; i++) {
            File summary = summaries[i];
            String name = summary.getName();
            String items = name.substring(0, name.length() - "_summary.json".length()) + ".jsonl";
            new File(directory, items).delete();
            summary.delete();
        }
    }

    /**
     * The DASH manifest (MPD) of a play-URL answer's {@code dash} block: one period with the video
     * representations (only quality {@code videoId} when given, only codec family {@code codecPrefix},
     * e.g. "avc1"/"hev1"/"av01", when given and present) and the audio ones (only {@code audioId}
     * when given and present), each addressed by its base URL and SegmentBase ranges. The trailing
     * mask is the default-argument mask of the call form: bits 2, 4, 8 and 16 drop videoId,
     * codecPrefix, audioId and hdr. With {@code hdr} false, the Dolby Vision/HDR qualities (125, 126)
     * are left out while another quality remains.
     */
    public static String buildDashManifestWithDefaults(org.json.JSONObject dash, Object videoId, String codecPrefix,
            Object audioId, boolean hdr, int mask) {
        if ((mask & 2) != 0) videoId = null;
        if ((mask & 4) != 0) codecPrefix = null;
        if ((mask & 8) != 0) audioId = null;
        if ((mask & 16) != 0) hdr = false;
        if (dash == null) return null;
        double duration = dash.optDouble("duration", 0);
        double minBuffer = dash.optDouble("minBufferTime", dash.optDouble("min_buffer_time", 1.5));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\"")
                .append(" type=\"static\" mediaPresentationDuration=\"PT").append(duration).append("S\"")
                .append(" minBufferTime=\"PT").append(minBuffer).append("S\">\n<Period>\n");
        List<org.json.JSONObject> videos = dashTracks(dash.optJSONArray("video"));
        if (videoId != null) videos = keepMatching(videos, "id", videoId.toString());
        if (codecPrefix != null && codecPrefix.length() > 0) {
            List<org.json.JSONObject> sameCodec = new ArrayList<>();
            for (org.json.JSONObject v : videos) if (v.optString("codecs").startsWith(codecPrefix)) sameCodec.add(v);
            if (!sameCodec.isEmpty()) videos = sameCodec;
        }
        if (!hdr) {
            List<org.json.JSONObject> sdr = new ArrayList<>();
            for (org.json.JSONObject v : videos) if (v.optInt("id") != 125 && v.optInt("id") != 126) sdr.add(v);
            if (!sdr.isEmpty()) videos = sdr;
        }
        List<org.json.JSONObject> audios = dashTracks(dash.optJSONArray("audio"));
        org.json.JSONObject dolby = dash.optJSONObject("dolby");
        if (dolby != null) audios.addAll(dashTracks(dolby.optJSONArray("audio")));
        org.json.JSONObject flac = dash.optJSONObject("flac");
        if (flac != null && flac.optJSONObject("audio") != null) audios.add(flac.optJSONObject("audio"));
        if (audioId != null) audios = keepMatching(audios, "id", audioId.toString());
        appendAdaptationSet(sb, "video", videos);
        appendAdaptationSet(sb, "audio", audios);
        return sb.append("</Period>\n</MPD>\n").toString();
    }

    static List<org.json.JSONObject> dashTracks(org.json.JSONArray array) {
        List<org.json.JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** The tracks whose key equals value, or all of them when none does. */
    static List<org.json.JSONObject> keepMatching(List<org.json.JSONObject> tracks, String key, String value) {
        List<org.json.JSONObject> kept = new ArrayList<>();
        for (org.json.JSONObject t : tracks) if (t.optString(key).equals(value)) kept.add(t);
        return kept.isEmpty() ? tracks : kept;
    }

    static void appendAdaptationSet(StringBuilder sb, String type, List<org.json.JSONObject> tracks) {
        if (tracks.isEmpty()) return;
        sb.append("<AdaptationSet contentType=\"").append(type).append("\" segmentAlignment=\"true\">\n");
        for (org.json.JSONObject t : tracks) {
            String mime = t.optString("mimeType", t.optString("mime_type", type + "/mp4"));
            String codecs = t.optString("codecs");
            String base = t.optString("baseUrl", t.optString("base_url"));
            org.json.JSONObject seg = t.optJSONObject("SegmentBase");
            if (seg == null) seg = t.optJSONObject("segment_base");
            String init = seg == null ? "" : seg.optString("Initialization", seg.optString("initialization"));
            String index = seg == null ? "" : seg.optString("indexRange", seg.optString("index_range"));
            sb.append("<Representation id=\"").append(t.optInt("id")).append('-').append(escapeXml(codecs))
                    .append("\" bandwidth=\"").append(t.optLong("bandwidth")).append("\" mimeType=\"").append(escapeXml(mime))
                    .append("\" codecs=\"").append(escapeXml(codecs)).append('"');
            if ("video".equals(type)) {
                sb.append(" width=\"").append(t.optInt("width")).append("\" height=\"").append(t.optInt("height")).append('"');
                String frameRate = t.optString("frameRate", t.optString("frame_rate"));
                if (frameRate.length() > 0) sb.append(" frameRate=\"").append(escapeXml(frameRate)).append('"');
            }
            sb.append(">\n<BaseURL>").append(escapeXml(base)).append("</BaseURL>\n");
            if (index.length() > 0) {
                sb.append("<SegmentBase indexRange=\"").append(index).append("\"><Initialization range=\"")
                        .append(init).append("\"/></SegmentBase>\n");
            }
            sb.append("</Representation>\n");
        }
        sb.append("</AdaptationSet>\n");
    }

    static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- numpad dialogs: the app lock, the kids-mode and lock verification, setting a PIN ----

    /** Digits of a PIN; at least this many before OK takes it. */
    private static final int PIN_MIN_LENGTH = 4;
    private static final int PIN_MAX_LENGTH = 16;

    /**
     * Asks for the PIN whose lowercase hex SHA-256 is hash on a numpad (buttons or the remote's
     * digit keys). The right PIN closes the numpad and runs onResult with true; OK on a wrong one
     * goes through the numpad's check (PinEntryAction 0: counted, digits cleared, and from the
     * third failure on the non-blank hint shows instead of the wrong-PIN line). A cancelable
     * numpad closes on back with false; otherwise back runs onBack (the app lock leaves the app).
     * opaque covers the whole screen, so nothing behind the lock shows.
     */
    public static void showPasscodeDialog(android.app.Activity activity, String title, String hash, String hint, boolean cancelable,
                                          boolean opaque, ItemSource onBack, ValueTransform onResult) {
        showNumpad(activity, title, hint, cancelable, opaque, onBack, hash, onResult);
    }

    /**
     * Asks for a new PIN (at least four digits); OK closes the numpad and runs onResult with the
     * PIN. Back closes it with nothing set.
     */
    public static void showUnlockDialog(android.app.Activity activity, String title, ValueTransform onResult) {
        showNumpad(activity, title, "", true, false, null, null, onResult);
    }

    /** Lowercase hex SHA-256 of the text's UTF-8 bytes, as the app lock stores a PIN. */
    public static String sha256Hex(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 255));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The numpad, a dialog of its own (so nothing behind it takes the keys): hash (null when
     * setting a PIN) is the PIN to verify; the right PIN is taken as soon as it is typed, OK on a
     * wrong one goes to PinEntryAction 0 through the numpad's controller (TextViewBinder), whose
     * parent is the dialog's content as an overlay (dismissing it closes the dialog).
     */
    private static void showNumpad(final android.app.Activity activity, String title, String hint, final boolean cancelable,
                                   boolean opaque, final ItemSource onBack, final String hash,
                                   final ValueTransform onResult) {
        final boolean verify = hash != null;
        final android.app.Dialog dialog = new android.app.Dialog(activity, opaque
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setCancelable(false);
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        android.widget.LinearLayout root = new android.widget.LinearLayout(activity);
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        root.setGravity(android.view.Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xF0202020);

        android.widget.TextView titleView = new android.widget.TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(-1);
        titleView.setTextSize(20);
        titleView.setGravity(android.view.Gravity.CENTER);
        root.addView(titleView);

        final android.widget.TextView dots = new android.widget.TextView(activity);
        dots.setTextColor(-1);
        dots.setTextSize(24);
        dots.setGravity(android.view.Gravity.CENTER);
        dots.setMinHeight((int) (40 * density));
        root.addView(dots);

        final android.widget.TextView status = new android.widget.TextView(activity);
        status.setTextColor(0xFFFF6666);
        status.setGravity(android.view.Gravity.CENTER);
        root.addView(status);

        final StringBuilder entered = new StringBuilder();
        final boolean[] done = new boolean[1];
        final Runnable[] submit = new Runnable[1];
        final ValueHolder controller = new ValueHolder();
        final ValueTransform pinCheck = verify ? new PinEntryAction(hash, controller, onResult, new MutableInt(), hint, activity) : null;
        final OverlayDismisser overlay = new OverlayDismisser(activity, null, false, new ItemSource() {
            @Override
            public Object invoke() {
                dialog.dismiss();
                return UNIT;
            }
        }, null);
        final ValueTransform typed = new ValueTransform() {
            @Override
            public Object invoke(Object key) {
                if (done[0]) {
                    return UNIT;
                }
                int code = ((Integer) key).intValue();
                if (code >= 0 && code <= 9) {
                    if (entered.length() < PIN_MAX_LENGTH) {
                        entered.append((char) ('0' + code));
                        status.setText("");
                    }
                    // The right PIN is taken as soon as it is complete.
                    if (verify && entered.length() >= PIN_MIN_LENGTH && sha256Hex(entered.toString()).equals(hash)) {
                        submit[0].run();
                        return UNIT;
                    }
                } else if (code == -1) {
                    if (entered.length() > 0) {
                        entered.setLength(entered.length() - 1);
                    }
                } else {
                    submit[0].run();
                    return UNIT;
                }
                renderPinDots(dots, entered);
                return UNIT;
            }
        };
        submit[0] = new Runnable() {
            @Override
            public void run() {
                String pin = entered.toString();
                if (verify) {
                    done[0] = sha256Hex(pin).equals(hash);
                    pinCheck.invoke(pin);
                    return;
                }
                if (pin.length() < PIN_MIN_LENGTH) {
                    entered.setLength(0);
                    dots.setText("");
                    return;
                }
                done[0] = true;
                overlay.dismiss(true);
                onResult.invoke(pin);
            }
        };

        // 1-9, then delete, 0, OK.
        android.widget.GridLayout grid = new android.widget.GridLayout(activity);
        grid.setColumnCount(3);
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "\u232B", "0", "OK"};
        int[] codes = {1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0, 10};
        ArrayList buttons = new ArrayList();
        for (int i = 0; i < labels.length; i++) {
            android.widget.Button button = new android.widget.Button(activity);
            button.setText(labels[i]);
            button.setFocusable(true);
            final int code = codes[i];
            button.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    typed.invoke(code);
                }
            });
            android.widget.GridLayout.LayoutParams params = new android.widget.GridLayout.LayoutParams();
            params.width = (int) (72 * density);
            params.height = (int) (56 * density);
            params.setMargins(pad / 4, pad / 4, pad / 4, pad / 4);
            grid.addView(button, params);
            buttons.add(button);
        }
        root.addView(grid);

        dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface d, int keyCode, android.view.KeyEvent event) {
                boolean down = event.getAction() == android.view.KeyEvent.ACTION_DOWN;
                if (keyCode >= android.view.KeyEvent.KEYCODE_0 && keyCode <= android.view.KeyEvent.KEYCODE_9) {
                    if (down) {
                        typed.invoke(keyCode - android.view.KeyEvent.KEYCODE_0);
                    }
                    return true;
                }
                if (keyCode >= android.view.KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= android.view.KeyEvent.KEYCODE_NUMPAD_9) {
                    if (down) {
                        typed.invoke(keyCode - android.view.KeyEvent.KEYCODE_NUMPAD_0);
                    }
                    return true;
                }
                if (keyCode == android.view.KeyEvent.KEYCODE_DEL) {
                    if (down) {
                        typed.invoke(-1);
                    }
                    return true;
                }
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == android.view.KeyEvent.KEYCODE_ESCAPE) {
                    if (!down && event.getRepeatCount() == 0 && !done[0]) {
                        if (cancelable) {
                            done[0] = true;
                            overlay.dismiss(true);
                            if (verify) {
                                onResult.invoke(Boolean.FALSE);
                            }
                        } else if (onBack != null) {
                            done[0] = true;
                            overlay.dismiss(true);
                            onBack.invoke();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // The dialog's content is the overlay's target; focus stays inside it (KeyFrameLayout).
        KeyFrameLayout content = new KeyFrameLayout(overlay, activity, 0);
        content.addView(root);
        overlay.target = content;
        // A wrong PIN clears the digits (CallableTask 8) and their dots.
        controller.value = new TextViewBinder(overlay, titleView, null, status, buttons, new CallableTask(8, entered), new ItemSource() {
            @Override
            public Object invoke() {
                renderPinDots(dots, entered);
                return UNIT;
            }
        }, null, null);
        dialog.setContentView(content);
        dialog.show();
        ((android.view.View) buttons.get(0)).requestFocus();
    }

    /**
     * The bandwidth level ("bars", 0..5) of a probed CDN line: 0 when the line failed or gave no
     * speed, else by its measured speed (kbps): under 2000 one bar, 2000 two, 5000 three, 10000
     * four, 20000 and more five. {@code rounds} is the number of probe rounds the speed was
     * averaged over; a line read in no round at all counts as failed.
     */
    public static int rateBandwidthLevel(LineResult line, int rounds) {
        Long speed = line.speedKbps;
        if (!line.ok || speed == null || rounds <= 0 || line.bytesRead <= 0) {
            return 0;
        }
        long kbps = speed.longValue();
        if (kbps >= 20000L) {
            return 5;
        }
        if (kbps >= 10000L) {
            return 4;
        }
        if (kbps >= 5000L) {
            return 3;
        }
        return kbps >= 2000L ? 2 : 1;
    }

    /**
     * Measures every CDN host of a play-url answer (background thread): the video track of
     * {@code quality}/{@code codec} is read at each host in turn (one range read, see probeLine)
     * with {@code headers} (null: the site's). {@code cancelled} answering TRUE stops between hosts;
     * {@code onPartial} hears the lines measured so far after each host. Returns the lines
     * (LineResult), the host the answer names first marked primary.
     */
    public static ArrayList probeCdnUrls(org.json.JSONObject answer, int quality, String codec, java.util.Map headers, ItemSource cancelled, ValueTransform onPartial) {
        ArrayList results = new ArrayList();
        String base = getBaseUrl(answer, quality, codec);
        if (base == null) {
            return results;
        }
        String baseHost = StreamUrls.getHostPort(base);
        java.util.LinkedHashSet hosts = new java.util.LinkedHashSet();
        if (baseHost != null) {
            hosts.add(baseHost);
        }
        for (Object url : StreamUrls.collectStreamUrls(answer)) {
            String host = StreamUrls.getHostPort(String.valueOf(url));
            if (host != null) {
                hosts.add(host);
            }
        }
        int index = 0;
        for (Object entry : hosts) {
            if (cancelled != null && Boolean.TRUE.equals(cancelled.invoke())) {
                break;
            }
            String host = (String) entry;
            String url = baseHost == null ? base : base.replaceFirst("//" + java.util.regex.Pattern.quote(baseHost), "//" + host);
            results.add(probeLine(url, host, index++, headers));
            if (onPartial != null) {
                onPartial.invoke(new ArrayList(results));
            }
        }
        return results;
    }

    /**
     * One range read (512 KB) of {@code url}: the latency to the answer, the speed and the bytes
     * of host {@code host}, with the request {@code headers} (null: the site's headers for the URL).
     */
    public static LineResult probeLine(String url, String host, int index, java.util.Map headers) {
        long start = android.os.SystemClock.elapsedRealtime();
        int bytes = 0;
        int code = 0;
        Long latency = null;
        java.net.HttpURLConnection connection = null;
        try {
            connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(4000);
            for (Object header : (headers != null ? headers : headersForUrl(url)).entrySet()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) header;
                connection.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            connection.setRequestProperty("Range", "bytes=0-524287");
            code = connection.getResponseCode();
            latency = android.os.SystemClock.elapsedRealtime() - start;
            java.io.InputStream in = connection.getInputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0 && bytes < 524288) {
                bytes += n;
            }
            in.close();
        } catch (Exception e) {
            android.util.Log.w("NativePlayer", "cdn probe " + host + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        long elapsed = Math.max(1L, android.os.SystemClock.elapsedRealtime() - start);
        boolean ok = (code == 200 || code == 206) && bytes > 0;
        Long speed = ok ? Long.valueOf(bytes * 8L / elapsed) : null;
        return new LineResult(host, url, index, index == 0, StreamUrls.classifyUrl(url), latency, speed, bytes, code, ok);
    }
}
