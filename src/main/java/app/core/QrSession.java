package app.core;

/**
 * A login QR code shown on the profile page: when it was made, the URL the code encodes and the
 * key (web qrcode_key or TV auth_code) the login poll asks about.
 */
public final class QrSession {
    public final long createdAt;
    public final String url;
    public final String key;

    public QrSession(long createdAt, String url, String key) {
        this.createdAt = createdAt;
        this.url = url;
        this.key = key;
    }
}
