package app.core;

/**
 * A one-argument function over a text, by kind: 0 matches the local history entries whose history
 * key is the text; 4 moves the URL in the text to the host it is given; 6, 7 and 8 match the
 * stored title-filter keywords equal to the text, ignoring case.
 */
public final class HistoryComparator implements ValueTransform {
    public final String text;
    public final int kind;

    public HistoryComparator(String text, int kind) {
        this.text = text;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 0:
                return UtilsKt.areEqual(AppPrefs.historyKey((VideoItem) value), text);
            case 4:
                return StreamUrls.replaceUrlHost(text, (String) value);
            default:
                return ((String) value).equalsIgnoreCase(text);
        }
    }
}
