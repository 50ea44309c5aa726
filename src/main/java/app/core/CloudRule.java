package app.core;

/**
 * One danmaku filter rule from the account's cloud block list: type 0 keyword, 1 regex, 2 user
 * mid or mid hash; the rest are logged and skipped.
 */
public final class CloudRule {
    public final int type;
    public final long id;
    public final String text;

    public CloudRule(int type, long id, String text) {
        UtilsKt.checkParameterIsNotNull("text", text);
        this.type = type;
        this.id = id;
        this.text = text;
    }
}
