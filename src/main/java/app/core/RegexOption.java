package app.core;

import java.util.regex.Pattern;

/**
 * Flags a RegexPattern can be compiled with; flag is the java.util.regex.Pattern bit.
 */
public enum RegexOption {
    IGNORE_CASE(Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE),
    MULTILINE(Pattern.MULTILINE),
    DOT_MATCHES_ALL(Pattern.DOTALL);

    public final int flag;

    RegexOption(int flag) {
        this.flag = flag;
    }
}
