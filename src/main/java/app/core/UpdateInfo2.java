package app.core;

/**
 * A newer release found by the update check: its version (the tag without a leading "v"), the
 * APK download URL and the release notes.
 */
public final class UpdateInfo2 {
    public final String version;
    public final String downloadUrl;
    public final String changelog;

    public UpdateInfo2(String version, String downloadUrl, String changelog) {
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.changelog = changelog;
    }
}
