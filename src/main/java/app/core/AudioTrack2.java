package app.core;

/**
 * One audio track a video offers besides its default one (an AI-dub language, or a listed audio
 * quality): its id, its language code, the name the menus show, and the url of its audio stream.
 */
public final class AudioTrack2 {
    public final int id;
    public final String language;
    public final String displayName;
    public final String url;

    public AudioTrack2(int id, String language, String displayName, String url) {
        this.id = id;
        this.language = language;
        this.displayName = displayName;
        this.url = url;
    }
}
