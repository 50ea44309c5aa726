package app.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The player's play-URL result: the dash block (or, for a progressive stream, its URL in
 * {@code message}), the served quality and the chosen video track's size, rate and codec.
 */
public final class PlayInfo {
    public JSONObject dash;
    public boolean isDash;
    /** Progressive stream URL when there is no dash block. */
    public String message;
    public int qn;
    /** Video qualities the dash block offers. */
    public List dashVideoQns = new ArrayList();
    public int width;
    public int height;
    public double fps;
    public String codec = "";
    public long bitrate;
    /** Quality the manifest is built for. */
    public int subtitleId;
    public boolean hdr;
    /** The answer's streams (qualities offered). */
    public List streams = new ArrayList();

    /** Builds the result from a play-URL payload, null when it has no stream. */
    public static PlayInfo parse(JSONObject data, int qn) {
        StreamInfo s = StreamInfo.parse(data, qn, null, null);
        if (s == null) return null;
        PlayInfo p = new PlayInfo();
        p.dash = s.manifest;
        p.isDash = s.isDash;
        p.message = s.isDash ? null : s.url;
        p.qn = p.subtitleId = s.quality;
        JSONArray videos = s.manifest != null ? s.manifest.optJSONArray("video") : null;
        for (int i = 0; videos != null && i < videos.length(); i++) {
            int id = videos.optJSONObject(i).optInt("id");
            if (!p.dashVideoQns.contains(id)) p.dashVideoQns.add(id);
        }
        p.width = s.width;
        p.height = s.height;
        try {
            String fr = s.frameRate;
            int slash = fr.indexOf('/');
            p.fps = slash > 0 ? Double.parseDouble(fr.substring(0, slash)) / Double.parseDouble(fr.substring(slash + 1))
                    : fr.length() > 0 ? Double.parseDouble(fr) : 0;
        } catch (NumberFormatException e) {
            p.fps = 0;
        }
        p.codec = s.codec;
        p.bitrate = s.videoBandwidth;
        p.hdr = s.extra;
        p.streams = s.availableQualities;
        return p;
    }
}
