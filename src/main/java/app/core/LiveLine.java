package app.core;

/**
 * One playable live line: a CDN host, the stream path (base) and the signed query (extra) that
 * together give the URL {@code host + base + extra}. The codec is the stream's codec_name ("avc",
 * "hevc" or empty) and isRaw marks an untranscoded source stream. The name is what the line menu
 * shows.
 */
public final class LiveLine {
    public final String name;
    public final String host;
    public final String base;
    public final String extra;
    public final String codec;
    public final boolean isRaw;

    public LiveLine(String name, String host, String base, String extra, String codec, boolean isRaw) {
        this.name = name;
        this.host = host;
        this.base = base;
        this.extra = extra;
        this.codec = codec;
        this.isRaw = isRaw;
    }

    /**
     * A legacy line that is a single whole URL: it stands in the host part, with no path, query or
     * codec, and is not taken as raw.
     */
    public LiveLine(String name, String url) {
        this(name, url, "", "", "", false);
    }

    @Override
    public final String toString() {
        return "LiveLine(name=" + name + ", host=" + host + ", base=" + base + ", extra=" + extra
                + ", codec=" + codec + ", isRaw=" + isRaw + ")";
    }
}
