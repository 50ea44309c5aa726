package app.core;

import java.util.Map;

/**
 * Formats one map entry for joinToString; kind tells the caller apart. Kinds 0 (TV login
 * poll), 1 (TV login QR code), 3 (space search) and 7 (dislike cancel) build a query parameter {@code key=value} with both sides URL-encoded
 * the way the signers encode them; any other kind (11, the stream-line summary) gives the plain
 * {@code key=value}.
 */
public final class EntryFormatter implements ValueTransform {
    public final int kind;

    public EntryFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        Map.Entry entry = (Map.Entry) value;
        String key = String.valueOf(entry.getKey());
        String text = String.valueOf(entry.getValue());
        switch (this.kind) {
            case 0:
            case 1:
            case 3:
            case 7:
                return WbiSigner.encode(key) + "=" + WbiSigner.encode(text);
            default:
                return key + "=" + text;
        }
    }
}
