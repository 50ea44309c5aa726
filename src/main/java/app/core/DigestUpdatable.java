package app.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A cache key of the image loader: equal keys must feed the same bytes into the digest, because the
 * digest names the entry in the disk cache.
 */
public interface DigestUpdatable {
    Charset CHARSET = StandardCharsets.UTF_8;
    Charset UTF8 = CHARSET;

    void update(MessageDigest messageDigest);
}
