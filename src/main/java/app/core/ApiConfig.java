package app.core;

/**
 * CDN hosts of the last play-URL answer, for the player's debug log: the hosts of the chosen video
 * stream's base and backup URLs, and of the audio stream's.
 */
public final class ApiConfig {
    public final String cdn1;
    public final String cdn2;
    public final String cdn3;
    public final String cdn4;
    public final String cdn5;

    public ApiConfig(String cdn1, String cdn2, String cdn3, String cdn4, String cdn5) {
        this.cdn1 = cdn1;
        this.cdn2 = cdn2;
        this.cdn3 = cdn3;
        this.cdn4 = cdn4;
        this.cdn5 = cdn5;
    }
}
