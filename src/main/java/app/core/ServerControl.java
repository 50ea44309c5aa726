package app.core;

/**
 * The #EXT-X-SERVER-CONTROL settings of a media playlist: whether the server holds a playlist
 * request until the requested segment or part exists (CAN-BLOCK-RELOAD=YES).
 */
public final class ServerControl {
    public static final ServerControl NONE = new ServerControl(false);

    public final boolean canBlockReload;

    public ServerControl(boolean canBlockReload) {
        this.canBlockReload = canBlockReload;
    }
}
