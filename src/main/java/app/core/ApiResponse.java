package app.core;

import java.util.List;
import java.util.Map;

/**
 * A video detail from the app gRPC path: the video, its uploader summary, tags, related items,
 * the user's like/coin/favourite state and the follow state of each staff member (mid to boolean).
 */
public final class ApiResponse {
    public final VideoInfo info;
    public final VideoUpSummary upSummary;
    public final List tags;
    public final List related;
    public final VideoAction action;
    public final Map staffFollow;

    public ApiResponse(VideoInfo info, VideoUpSummary upSummary, List tags, List related, VideoAction action,
            Map staffFollow) {
        this.info = info;
        this.upSummary = upSummary;
        this.tags = tags;
        this.related = related;
        this.action = action;
        this.staffFollow = staffFollow;
    }
}
