package app.core;

/**
 * One answer of the plug-in config server: status code, content type (charset added when
 * written) and a text body.
 */
public final class ConfigServerResponse {
    public final int statusCode;
    public final String contentType;
    public final String body;

    public ConfigServerResponse(int statusCode, String contentType, String body) {
        this.statusCode = statusCode;
        this.contentType = contentType;
        this.body = body;
    }
}
