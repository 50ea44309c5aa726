package app.core;

/**
 * A one-line status message for the main screen's banner (the home tab's "refreshed at" notice,
 * the dynamic feed's freshness, the watch statistics' cache note). key names the notice; a notice
 * whose key was already shown is not shown again.
 */
public final class StatusNotice {
    public final String key;
    public final String text;

    public StatusNotice(String key, String text) {
        UtilsKt.checkParameterIsNotNull("key", key);
        UtilsKt.checkParameterIsNotNull("text", text);
        this.key = key;
        this.text = text;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StatusNotice)) {
            return false;
        }
        StatusNotice notice = (StatusNotice) other;
        return this.key.equals(notice.key) && this.text.equals(notice.text);
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode() * 31 + this.text.hashCode();
    }

    @Override
    public final String toString() {
        return "StatusNotice(key=" + this.key + ", text=" + this.text + ")";
    }
}
