package app.core;

import org.json.JSONObject;

/**
 * A web video-detail answer: {@code view} is the video's view object; {@code detail} is the whole
 * view/detail payload (Card, Tags, Related ...) or null when it came from the plain view endpoint.
 */
public final class WebDetailResponse {
    public final JSONObject view;
    public final JSONObject detail;

    public WebDetailResponse(JSONObject view, JSONObject detail) {
        this.view = view;
        this.detail = detail;
    }
}
