package app.core;

/**
 * A highlight of a video part: where it is (seconds from the start), the icon that marks it on
 * the highlight strip over the progress bar, and its title. Choosing it in the highlights list
 * seeks there (DispatchTask2 20).
 */
public final class Resource2 {
    public final int seconds;
    public final String url;
    public final String title;

    public Resource2(int seconds, String url, String title) {
        this.seconds = seconds;
        this.url = url;
        this.title = title;
    }
}
