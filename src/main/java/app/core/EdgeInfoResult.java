package app.core;

/**
 * The answer of one interactive edge lookup: the site's code (0 for success, -101 when the
 * account is not logged in) and the edge, or null when it could not be had.
 */
public final class EdgeInfoResult {
    public final int code;
    public final InteractiveEdgeInfo edgeInfo;

    public EdgeInfoResult(int code, InteractiveEdgeInfo edgeInfo) {
        this.code = code;
        this.edgeInfo = edgeInfo;
    }
}
