/*
 * Matches one exact character, and toString prints it as a Unicode escape: a backslash, a u and
 * four hex digits.
 */
package app.core;

public final class CharIsMatcher extends CharPredicate {
    public final char match;

    public CharIsMatcher(char match) {
        this.match = match;
    }

    @Override
    public boolean matches(char c) {
        return c == this.match;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CharMatcher.is('");
        char[] cArr = {'\\', 'u', 0, 0, 0, 0};
        char c = this.match;
        // Digits are filled from the right, lowest nibble first, e.g. 'A' (0x41) gives the digits
        // 0041.
        for (int i = 0; i < 4; i++) {
            cArr[5 - i] = "0123456789ABCDEF".charAt(c & 15);
            c >>= 4;
        }
        return sb.append(String.copyValueOf(cArr)).append("')").toString();
    }
}
