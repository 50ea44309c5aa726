/*
 * Single-method callback that feeds a key and value into a MessageDigest.
 */
package app.core;

import java.security.MessageDigest;

public interface DigestUpdater {
    void updateDigest(byte[] keyBytes, Object value, MessageDigest messageDigest);
}
