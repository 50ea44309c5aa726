package app.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One resolved play URL: the chosen video and audio tracks of a DASH answer (or the single URL of a
 * progressive answer) at a quality, with the qualities the answer offers.
 */
public final class StreamInfo {
    /** Whole play-URL payload. */
    public JSONObject json;
    /** The answer's dash block (null for progressive streams). */
    public JSONObject manifest;
    /** The chosen dash video track. */
    public JSONObject dashVideo;
    public boolean isDash;
    public boolean usesDash;
    /** Quality actually served (qn). */
    public int quality;
    public int qn;
    /** Codec string of the video track, e.g. "avc1.640032". */
    public String codec = "";
    public String codecs = "";
    public String codecVersion = "";
    /** Codec family: "avc", "hevc" or "av1". */
    public String codecName = "";
    public int codecId;
    public int width;
    public int height;
    public String frameRate = "";
    public int videoBandwidth;
    public int audioBandwidth;
    public int bandwidth;
    public int audioId;
    public int audioQualityId;
    public String audioCodec = "";
    /** Video URL (dash base URL or progressive URL). */
    public String url = "";
    public List backupUrls = new ArrayList();
    /** The parts of a durl (non-DASH) answer, as DurlSegment (length, url); empty for DASH. */
    public List segments = new ArrayList();
    /** Audio tracks of the dash answer (JSON objects, plus Dolby/FLAC ones). */
    public List audioTracks = new ArrayList();
    public List dubTracks = new ArrayList();
    public List availableQualities = new ArrayList();
    public List defaultQualities = new ArrayList();
    /** The qualities offered (VideoQuality: qn, the answer's label, whether it needs VIP). */
    public List streams = new ArrayList();
    public boolean hasDolby;
    /** True for HDR/Dolby Vision video tracks. */
    public boolean extra;
    /** True when the served quality is below the requested one because of the account. */
    public boolean limited;
    public boolean accessible = true;
    public boolean unavailable;
    /** "web", "ogv", "app", "pgc_app" or "region_unlock". */
    public String source = "web";
    public long durationMs;
    /** Whether the answer is a preview clip only. */
    public boolean preview;
    /** Whether the video is interactive (branching story). */
    public boolean interactive;

    // The players read some values under other names; these hold the same values.
    /** Same as {@link #manifest}. */
    public JSONObject dash;
    /** Same as {@link #manifest}. */
    public JSONObject playInfo;
    /** Same as {@link #json}. */
    public JSONObject rawJson;
    /** Same as {@link #isDash}. */
    public boolean useDash;
    /** Same as {@link #isDash}. */
    public boolean hasDash;
    /** Same as {@link #manifest}. */
    public JSONObject dashData;
    /** Same as {@link #codecs}. */
    public String formatName = "";
    /** Same as {@link #quality}. */
    public int qualityId;
    /** Same as {@link #quality}. */
    public int timeLength;
    /** Same as {@link #quality}: the id of the chosen video track. */
    public int videoId;
    /** Same as {@link #extra}. */
    public boolean extraInfo;
    /** Quality choices of the menu (VideoQuality, empty until filled by the player) and the dash answer's audio tracks (AudioQualityOption). */
    public List qualities = new ArrayList();
    public List audioQualities = new ArrayList();

    /** The video URL. */
    public final String videoUrl() {
        return url;
    }

    /** The dash block, or null for a progressive stream. */
    public final JSONObject dashInfo() {
        return manifest;
    }

    /** Whether the video needs a separate audio track (dash). */
    public final boolean hasSeparateAudio() {
        return isDash && !audioTracks.isEmpty();
    }

    /** Whether the answer is only a preview clip (paid content without rights). */
    public final boolean isPreview() {
        return json != null && (json.optInt("is_preview", 0) == 1 || json.has("clip_info_list")
                && json.optJSONArray("clip_info_list").length() > 0);
    }

    /** The name the audio quality menu gives audio track {@code id} (as the media info page names it). */
    static String audioLabel(int id) {
        return id == 30216 ? "64K" : id == 30232 ? "132K" : id == 30280 ? "192K" : id == 30250 ? "Dolby Atmos" : id == 30251 ? "Hi-Res" : "id=" + id;
    }

    static String family(int codecId) {
        return codecId == 12 ? "hevc" : codecId == 13 ? "av1" : "avc";
    }

    static int familyId(String name) {
        if (name == null) return 0;
        String n = name.toLowerCase();
        if (n.startsWith("hev") || n.startsWith("hvc") || n.equals("h265")) return 12;
        if (n.startsWith("av01") || n.equals("av1")) return 13;
        if (n.startsWith("avc") || n.equals("h264")) return 7;
        return 0;
    }

    /**
     * Picks the tracks of a play-URL payload: the highest video quality not above {@code qn}
     * (preferring codec {@code codecName}), and audio {@code audioId} or else the best audio.
     * Null when the payload is null or has no stream.
     */
    public static StreamInfo parse(JSONObject data, int qn, String codecName, Integer audioId) {
        if (data == null) return null;
        StreamInfo s = new StreamInfo();
        s.json = data;
        s.quality = s.qn = data.optInt("quality", qn);
        s.durationMs = data.optLong("timelength", 0);
        JSONArray accept = data.optJSONArray("accept_quality");
        for (int i = 0; accept != null && i < accept.length(); i++) {
            s.availableQualities.add(accept.optInt(i));
            s.defaultQualities.add(accept.optInt(i));
        }
        JSONObject dash = data.optJSONObject("dash");
        if (dash != null) {
            JSONArray videos = dash.optJSONArray("video");
            if (videos == null || videos.length() == 0) return null;
            int want = familyId(codecName);
            JSONObject best = null;
            for (int i = 0; i < videos.length(); i++) {
                JSONObject v = videos.optJSONObject(i);
                if (v == null || v.optInt("id") > qn) continue;
                if (best == null || v.optInt("id") > best.optInt("id")
                        || v.optInt("id") == best.optInt("id") && want != 0 && v.optInt("codecid") == want
                        && best.optInt("codecid") != want) {
                    best = v;
                }
            }
            if (best == null) best = videos.optJSONObject(videos.length() - 1);
            JSONArray audios = dash.optJSONArray("audio");
            JSONObject audio = null;
            for (int i = 0; audios != null && i < audios.length(); i++) {
                JSONObject a = audios.optJSONObject(i);
                if (a == null) continue;
                s.audioTracks.add(a);
                s.audioQualities.add(new AudioQualityOption(a.optInt("id"), audioLabel(a.optInt("id")), a.optString("codecs", ""), a.optInt("bandwidth"), false));
                if (audioId != null && a.optInt("id") == audioId) audio = a;
                else if (audio == null || (audioId == null || audio.optInt("id") != audioId) && a.optInt("bandwidth") > audio.optInt("bandwidth")) {
                    audio = a;
                }
            }
            JSONObject dolby = dash.optJSONObject("dolby");
            JSONArray dolbyAudio = dolby != null ? dolby.optJSONArray("audio") : null;
            s.hasDolby = dolbyAudio != null && dolbyAudio.length() > 0;
            for (int i = 0; s.hasDolby && i < dolbyAudio.length(); i++) s.audioTracks.add(dolbyAudio.optJSONObject(i));
            s.isDash = s.usesDash = true;
            s.manifest = dash;
            s.dashVideo = best;
            s.quality = s.qn = best.optInt("id", s.quality);
            s.codec = s.codecs = s.codecVersion = best.optString("codecs", "");
            s.codecId = best.optInt("codecid", familyId(s.codec));
            s.codecName = family(s.codecId);
            s.width = best.optInt("width");
            s.height = best.optInt("height");
            s.frameRate = best.optString("frameRate", best.optString("frame_rate", ""));
            s.videoBandwidth = best.optInt("bandwidth");
            s.url = best.optString("baseUrl", best.optString("base_url", ""));
            JSONArray backups = best.optJSONArray("backupUrl");
            if (backups == null) backups = best.optJSONArray("backup_url");
            for (int i = 0; backups != null && i < backups.length(); i++) s.backupUrls.add(backups.optString(i));
            s.extra = s.quality == 125 || s.quality == 126;
            if (audio != null) {
                s.audioId = s.audioQualityId = audio.optInt("id");
                s.audioBandwidth = audio.optInt("bandwidth");
                s.audioCodec = audio.optString("codecs", "");
            }
            s.bandwidth = s.videoBandwidth + s.audioBandwidth;
        } else {
            JSONArray durl = data.optJSONArray("durl");
            JSONObject first = durl != null ? durl.optJSONObject(0) : null;
            if (first == null) return null;
            s.url = first.optString("url", "");
            JSONArray backups = first.optJSONArray("backup_url");
            for (int i = 0; backups != null && i < backups.length(); i++) s.backupUrls.add(backups.optString(i));
            for (int i = 0; i < durl.length(); i++) {
                JSONObject part = durl.optJSONObject(i);
                if (part != null) s.segments.add(new DurlSegment(part.optLong("length"), part.optString("url", "")));
            }
            s.codecName = "avc";
            s.codecId = 7;
        }
        s.preview = s.isPreview();
        s.interactive = data.optBoolean("is_stein_gate", false);
        s.dash = s.playInfo = s.dashData = s.manifest;
        s.hasDash = s.isDash;
        s.rawJson = s.json;
        s.useDash = s.isDash;
        s.formatName = s.codecs;
        s.qualityId = s.timeLength = s.videoId = s.quality;
        s.extraInfo = s.extra;
        s.limited = s.quality < qn && s.availableQualities.contains(qn);
        s.accessible = !s.limited;
        // The answer's qualities with their labels; above the one served, none the account was refused.
        JSONArray labels = data.optJSONArray("accept_description");
        for (int i = 0; accept != null && i < accept.length(); i++) {
            int q = accept.optInt(i);
            if (!s.limited || q <= s.quality) s.streams.add(new VideoQuality(q, labels != null ? labels.optString(i) : "", q > 80 && !AuthManager.isVip()));
        }
        s.unavailable = s.url.length() == 0;
        return s;
    }
}
