package app.core;

/**
 * One subtitle track of a video part, as the player's subtitle menu lists it: its language code,
 * the display name, where its JSON body lies and its kind (0 = uploaded by people, 1 = made by
 * the site's AI). SubtitleView holds the part's tracks and loads the chosen one's lines from url.
 */
public final class SubtitleTrack {
    public final String lang;
    public final String label;
    public final String url;
    public final int kind;

    public SubtitleTrack(String lang, String label, String url, int kind) {
        this.lang = lang;
        this.label = label;
        this.url = url;
        this.kind = kind;
    }

    /** The name shown in the menu; a track without a display name shows its language code. */
    public final String getLabel() {
        String label = this.label;
        return (label == null || label.length() == 0) ? this.lang : label;
    }
}
