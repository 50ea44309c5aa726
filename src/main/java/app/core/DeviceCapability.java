/*
 * Builds WebDAV request pieces from the values saved in AppPrefs: a base URL, a play URL that
 * falls back to that base URL, and an optional Basic auth header. Files are addressed as base,
 * then a folder made from a DownloadEntry's cleaned-up title and id, then the file name, with both
 * segments percent-encoded. A single OkHttpClient, built once when the class loads, is shared by
 * all callers.
 */
package app.core;

import okhttp3.OkHttpClient;
import okio.ByteString;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public abstract class DeviceCapability {
    /**
     * Shared client. It waits 15 seconds to connect and 60 seconds for reads, allows up to 6 hours
     * for writes, and retries failed connections.
     */
    public static final OkHttpClient CONFIG;

    /**
     * Returns null when the saved user name is blank, so callers can leave out the header. An
     * empty password is still sent, as "user:".
     */
    public static String basicAuthHeader() {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        String user = AppPrefs.getStringPref("webdav_user", "");
        if (user == null) {
            user = "";
        }
        if (StringUtils2.isBlank(user)) {
            return null;
        }
        String pass = AppPrefs.getStringPref("webdav_pass", "");
        if (pass == null) {
            pass = "";
        }
        // The credentials are encoded with this charset before Base64; if it is null, an
        // IllegalArgumentException is thrown.
        Charset charset = TimeUtils.DEFAULT_CHARSET;
        String credentials = user.concat(":").concat(pass);
        if (credentials == null) {
            throw new IllegalArgumentException("s == null");
        }
        if (charset != null) {
            return "Basic ".concat(ByteString.of(credentials.getBytes(charset)).base64());
        }
        throw new IllegalArgumentException("charset == null");
    }

    /**
     * Swaps each path-unsafe character for "_", trims the result and cuts it to 60 characters,
     * then strips '.' and ' ' characters and appends "_" plus the id. For example, title "a/b"
     * with id "42" gives "a_b_42". A title that ends up blank gives the id alone.
     */
    public static String entryFolderName(DownloadEntry entry) {
        String id = entry.id;
        String title = entry.title;
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|\\r\\n\\t]");
        String sanitized = pattern.matcher(title).replaceAll("_");
        String name = StringUtils2.trimChars(StringUtils2.take(StringUtils2.trim(sanitized).toString(), 60), '.', ' ');
        if (StringUtils2.isBlank(name)) {
            return id;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        sb.append("_");
        sb.append(id);
        return sb.toString();
    }

    /**
     * URLEncoder writes a space as "+", which is the form-encoding rule; this swaps it for "%20"
     * so the value works as a path segment. For example, "my file.mp4" becomes "my+file.mp4", then
     * "my%20file.mp4". Any exception is rethrown unchecked.
     */
    public static String encodeSegment(String segment) {
        try {
            String encoded = URLEncoder.encode(segment, "UTF-8");
            return StringUtils3.replace(encoded, "+", "%20");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only webdav_url counts here; a play URL saved on its own does not make this return true.
     */
    public static boolean isConfigured() {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        String url = AppPrefs.getStringPref("webdav_url", "");
        if (url == null) {
            url = "";
        }
        return !StringUtils2.isBlank(url);
    }

    public static String playBaseUrl() {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        String playUrl = AppPrefs.getStringPref("webdav_play_url", "");
        if (playUrl == null) {
            playUrl = "";
        }
        // Whitespace is trimmed first, then trailing slashes, so "x/ " becomes "x".
        String url = StringUtils2.trimTrailing(StringUtils2.trim(playUrl).toString(), '/');
        return StringUtils2.isBlank(url) ? baseUrl() : url;
    }

    /**
     * For example, folder "a_b_42" and file "x y.mp4" give "<play base>/a_b_42/x%20y.mp4".
     */
    public static String fileUrl(DownloadEntry entry, String fileName) {
        return playBaseUrl() + "/" + encodeSegment(entryFolderName(entry)) + "/" + encodeSegment(fileName);
    }

    public static String baseUrl() {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        String url = AppPrefs.getStringPref("webdav_url", "");
        if (url == null) {
            url = "";
        }
        // Trims whitespace and then trailing '/'. An empty setting gives an empty string, not
        // null.
        return StringUtils2.trimTrailing(StringUtils2.trim(url).toString(), '/');
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so this cast does nothing and the original throwable goes out
        // unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }

    static {
        OkHttpClient.Builder config = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        config.connectTimeout(15L, unit);
        config.writeTimeout(6L, TimeUnit.HOURS);
        config.readTimeout(60L, unit);
        config.retryOnConnectionFailure(true);
        CONFIG = config.build();
    }
}
