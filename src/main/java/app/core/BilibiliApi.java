package app.core;

import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the site's web API (api/passport/live/message hosts). Kotlin-object style: one
 * {@link #INSTANCE} (also reachable as {@link #Companion}). Requests go out over HTTPS with the
 * active account's cookies ({@link HttpHeaders}); JSON answers carry {@code code}/{@code message}
 * and the payload in {@code data} (or {@code result} for the series API). Calls return the payload,
 * or null/false on failure, leaving the reason in {@link #lastError}.
 */
public final class BilibiliApi {
    public static final BilibiliApi INSTANCE = new BilibiliApi();
    public static final BilibiliApi Companion = INSTANCE;

    static final String API = "https://api.bilibili.com/";
    static final String LIVE_API = "https://api.live.bilibili.com/";

    /** Reason of the last failed call, for the screens' error text. */
    public static volatile String lastError;
    /** Request tag of the calling thread (set by callers that want it in the logs). */
    public static final ThreadLocal requestContext = new ThreadLocal();
    /** Whether the last nav check found a logged-in session. */
    public static volatile boolean loggedIn;
    /** Reason of the last play-URL fetch that gave no stream. */
    public static volatile String cachedToken;
    /** Set when the last play-URL fetch fell back to a best-effort stream. */
    public static volatile String cachedText;
    /** CDN hosts of the last play-URL answer. */
    public static volatile ApiConfig cachedConfig;
    /** Codec id forced for this session by the quality menu, or null. */
    public static volatile Integer sessionCodecOverride;
    /** Last detail fetched through the app gRPC path, keyed by aid. */
    public static volatile ApiResponse cachedGrpcDetail;

    private BilibiliApi() {
    }

    // ---------------------------------------------------------------- transport

    /** GET with a timeout in milliseconds; the body, or null on a network error or HTTP error. */
    public static String httpGet(int timeoutMs, String url, Map headers) {
        return request("GET", timeoutMs, url, null, headers);
    }

    /** POSTs a form body; the answer body, or null on failure (logged). */
    public static String httpPost(String url, String body, Map headers) {
        return request("POST", 10000, url, body, headers);
    }

    /** Same as {@link #httpPost}, for form endpoints that take the body as a query-style form. */
    public static String postForm(String url, String body, Map headers) {
        return request("POST", 10000, url, body, headers);
    }

    static String request(String method, int timeoutMs, String url, String body, Map headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setInstanceFollowRedirects(true);
            if (headers != null) {
                for (Object o : headers.entrySet()) {
                    Map.Entry e = (Map.Entry) o;
                    if (e.getKey() != null && e.getValue() != null) {
                        conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                if (conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                lastError = "HTTP " + status;
                return null;
            }
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            try (InputStream s = in) {
                int n;
                while ((n = s.read(chunk)) > 0) buf.write(chunk, 0, n);
            }
            String text = buf.toString("UTF-8");
            if (status >= 400) {
                lastError = "HTTP " + status;
                Log.w("BilibiliApi", method + " " + url + " -> HTTP " + status);
                return null;
            }
            return text;
        } catch (Exception e) {
            lastError = e.getClass().getSimpleName() + ": " + e.getMessage();
            Log.w("BilibiliApi", method + " " + url + " failed: " + lastError);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Parses an answer and returns its payload ({@code data}, else {@code result}) when code is 0. */
    static JSONObject payload(String body) {
        if (body == null) return null;
        try {
            JSONObject json = new JSONObject(body);
            int code = json.optInt("code", 0);
            if (code != 0) {
                lastError = "code=" + code + " " + json.optString("message", json.optString("msg", ""));
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) data = json.optJSONObject("result");
            return data != null ? data : new JSONObject();
        } catch (Exception e) {
            lastError = "bad json: " + e.getMessage();
            return null;
        }
    }

    /** True when the answer parses and its code is 0. */
    static boolean ok(String body) {
        if (body == null) return false;
        try {
            JSONObject json = new JSONObject(body);
            int code = json.optInt("code", -1);
            if (code != 0) {
                lastError = "code=" + code + " " + json.optString("message", "");
                return false;
            }
            return true;
        } catch (Exception e) {
            lastError = "bad json: " + e.getMessage();
            return false;
        }
    }

    static JSONObject getData(String url, boolean session) {
        return payload(httpGet(10000, url, HttpHeaders.build(session, false)));
    }

    static JSONObject getWbi(String path, Map params, boolean session) {
        Map signed = WbiSigner.INSTANCE.signWbiParams(params, session);
        return getData(API + path + "?" + query(signed != null ? signed : params), session);
    }

    static JSONObject postData(String url, String body) {
        return payload(httpPost(url, body, HttpHeaders.build(true, false)));
    }

    static boolean postOk(String url, String body) {
        return ok(httpPost(url, body, HttpHeaders.build(true, false)));
    }

    static String query(Map params) {
        StringBuilder sb = new StringBuilder();
        for (Object o : params.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(urlEncode(String.valueOf(e.getValue())));
        }
        return sb.toString();
    }

    /** The active account's bili_jct cookie (the CSRF token of every write), or null. */
    static String csrf() {
        try {
            SharedPreferences prefs = AccountStore.getActivePrefs();
            return prefs != null ? prefs.getString("bili_jct", null) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The active account's bili_jct cookie, the CSRF token the site's writes carry (null when logged out). */
    public static String getBiliJct() {
        return csrf();
    }

    static String csrfParam() {
        String c = csrf();
        return "csrf=" + (c == null ? "" : c);
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** URL-encodes a query value with spaces as %20 (as signed queries need). */
    public static String encodeValue(String value) {
        return urlEncode(value).replace("+", "%20");
    }

    /** Turns "//host/x" and "http://host/x" into "https://host/x"; others stay. */
    public static String withHttpsScheme(String url) {
        if (url == null) return "";
        if (url.startsWith("//")) return "https:" + url;
        if (url.startsWith("http://")) return "https://" + url.substring(7);
        return url;
    }

    /** Web request headers; {@code requireSession} adds the login cookies. */
    public static Map<String, String> buildHeaders(boolean requireSession) {
        return HttpHeaders.build(requireSession, false);
    }

    /** The device identity cookies (buvid3/buvid4) the web API expects next to the session ones. */
    public static String getCookie() {
        String b3 = BuvidManager.buvid3;
        String b4 = BuvidManager.buvid4;
        return "buvid3=" + (b3 == null ? "" : b3) + "; buvid4=" + (b4 == null ? "" : b4);
    }

    /** Headers with the login cookies and the site's referer. */
    public static LinkedHashMap authHeaders() {
        return HttpHeaders.build(true, false);
    }

    /**
     * Fetches a JSON endpoint under api host {@code path} with {@code query}; {@code wbi} signs it.
     * {@code fallback} marks the last try (its failure is logged as an error). Returns the detail
     * answer: {@code view} and, for view/detail, the whole {@code detail} block.
     */
    public static WebDetailResponse fetchJson(String name, String path, String query, boolean wbi, Map headers,
            boolean fallback) {
        String url = API + path + "?" + query;
        if (wbi) {
            Map params = new LinkedHashMap();
            for (String part : query.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) params.put(part.substring(0, eq), urlDecode(part.substring(eq + 1)));
            }
            Map signed = WbiSigner.INSTANCE.signWbiParams(params, true);
            if (signed != null) url = API + path + "?" + query(signed);
        }
        JSONObject data = payload(httpGet(10000, url, headers));
        if (data == null) {
            if (fallback) Log.e("BilibiliApi", name + " failed: " + lastError);
            return null;
        }
        JSONObject view = data.optJSONObject("View");
        if (view != null) {
            return new WebDetailResponse(view, data);
        }
        return new WebDetailResponse(data, null);
    }

    /** Feed pages by kind: "article" (article feed) or "all" (the whole following feed). */
    public static JSONObject fetchJson(String kind, String offset) {
        return getDynamicFeed(kind, offset, "itemOpusStyle");
    }

    // ---------------------------------------------------------------- caches and parsers

    public static void cacheGrpcDetail(ApiResponse response) {
        cachedGrpcDetail = response;
    }

    /** JSON array to a list of its objects (non-objects skipped); empty for null. */
    public static List toJsonObjectList(JSONArray array) {
        ArrayList list = new ArrayList();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) list.add(o);
        }
        return list;
    }

    /** The up card of view/detail: mid, name, face, fans, archiveCount, following. */
    public static Map parseCard(JSONObject card) {
        JSONObject c = card.optJSONObject("card");
        if (c == null) c = card;
        LinkedHashMap map = new LinkedHashMap();
        map.put("mid", c.optLong("mid", 0));
        map.put("name", c.optString("name", ""));
        map.put("face", withHttpsScheme(c.optString("face", "")));
        map.put("fans", c.optLong("fans", card.optLong("follower", 0)));
        map.put("archiveCount", card.optLong("archive_count", c.optLong("archive_count", 0)));
        map.put("following", card.optBoolean("following", false));
        return map;
    }

    /** The tags of a Tags array (name, jump URL, music tag). */
    public static List parseTags(JSONArray tags) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < tags.length(); i++) {
            JSONObject t = tags.optJSONObject(i);
            if (t != null) {
                String name = t.optString("tag_name", t.optString("name", ""));
                if (name.length() > 0) list.add(new VideoTag(name, t.optString("jump_url", ""), "bgm".equals(t.optString("tag_type"))));
            }
        }
        return list;
    }

    /** Related cards of view/detail: the card JSON objects with a bvid, in order. */
    public static ArrayList parseRelated(JSONArray related) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < related.length(); i++) {
            JSONObject o = related.optJSONObject(i);
            if (o != null && o.optString("bvid", "").length() > 0) list.add(o);
        }
        return list;
    }

    /**
     * Related videos of the gRPC detail (RelatedVideoSummary) as the same card JSON the web
     * answer has: aid, bvid, title, pic, duration, owner {mid, name}, stat {view, danmaku}.
     */
    public static ArrayList convertGrpcRelated(List related) {
        ArrayList list = new ArrayList();
        for (Object o : related) {
            if (o instanceof JSONObject) {
                list.add(o);
                continue;
            }
            if (!(o instanceof RelatedVideoSummary)) continue;
            RelatedVideoSummary r = (RelatedVideoSummary) o;
            try {
                list.add(new JSONObject().put("aid", r.aid).put("bvid", r.bvid).put("title", r.title)
                        .put("pic", withHttpsScheme(r.pic)).put("duration", r.duration)
                        .put("owner", new JSONObject().put("mid", r.ownerMid).put("name", r.ownerName))
                        .put("stat", new JSONObject().put("view", r.viewCount).put("danmaku", r.danmakuCount)));
            } catch (Exception e) {
                // a value JSON cannot hold is skipped
            }
        }
        return list;
    }

    /** The user card of the space endpoint as a map (mid, name, face, sign, fans, following...). */
    public static Map parseUserCard(JSONObject data) {
        JSONObject card = data.optJSONObject("card");
        if (card == null) card = data;
        LinkedHashMap map = new LinkedHashMap();
        map.put("mid", card.optLong("mid", 0));
        map.put("name", card.optString("name", ""));
        map.put("face", withHttpsScheme(card.optString("face", "")));
        map.put("sign", card.optString("sign", ""));
        map.put("fans", card.optLong("fans", data.optLong("follower", 0)));
        map.put("attention", card.optLong("attention", 0));
        map.put("archiveCount", data.optLong("archive_count", 0));
        map.put("likeNum", data.optLong("like_num", 0));
        map.put("following", data.optBoolean("following", false));
        JSONObject level = card.optJSONObject("level_info");
        map.put("level", level != null ? level.optInt("current_level", 0) : 0);
        JSONObject official = card.optJSONObject("Official");
        map.put("official", official != null ? official.optString("title", "") : "");
        return map;
    }

    /** A view answer as VideoInfo (pages, stats, owner, season, staff). */
    public static VideoInfo parseVideoInfo(JSONObject view) {
        JSONObject owner = view.optJSONObject("owner");
        JSONObject stat = view.optJSONObject("stat");
        if (stat == null) stat = new JSONObject();
        List pages = parsePages(view.optJSONArray("pages"));
        JSONObject history = view.optJSONObject("history");
        JSONObject rights = view.optJSONObject("rights");
        JSONObject dim = view.optJSONObject("dimension");
        boolean vertical = dim != null && (dim.optInt("rotate", 0) != 0
                ? dim.optInt("width") > dim.optInt("height") : dim.optInt("height") > dim.optInt("width"));
        JSONObject honor = view.optJSONObject("honor_reply");
        JSONArray honors = honor != null ? honor.optJSONArray("honor") : null;
        JSONObject firstHonor = honors != null ? honors.optJSONObject(0) : null;
        String redirect = view.optString("redirect_url", "");
        long redirectEp = 0;
        Matcher m = Pattern.compile("ep(\\d+)").matcher(redirect);
        if (m.find()) redirectEp = Long.parseLong(m.group(1));
        ArrayList staff = new ArrayList();
        JSONArray staffArr = view.optJSONArray("staff");
        if (staffArr != null) {
            for (int i = 0; i < staffArr.length(); i++) {
                JSONObject s = staffArr.optJSONObject(i);
                if (s != null) staff.add(s);
            }
        }
        return new VideoInfo(view.optLong("aid"), view.optString("bvid", ""), view.optLong("cid"),
                view.optString("title", ""), owner != null ? owner.optString("name", "") : "",
                owner != null ? owner.optLong("mid") : 0L,
                withHttpsScheme(owner != null ? owner.optString("face", "") : ""), view.optLong("pubdate"),
                stat.optLong("view"), stat.optLong("danmaku"), view.optInt("duration"), pages,
                history != null ? history.optInt("progress", 0) : 0, history != null ? history.optLong("cid", 0) : 0L,
                parseUgcSeason(view.optJSONObject("ugc_season")), withHttpsScheme(view.optString("pic", "")),
                stat.optLong("like"), stat.optLong("coin"), stat.optLong("favorite"), stat.optLong("share"),
                stat.optLong("reply"), firstHonor != null ? firstHonor.optString("desc", null) : null,
                view.optString("desc", ""), view.optString("tname", ""), view.optString("pub_location", ""),
                redirectEp, rights != null && rights.optInt("is_stein_gate", 0) == 1,
                view.optBoolean("is_upower_exclusive", false), view.optBoolean("is_upower_play", false),
                view.optBoolean("is_upower_preview", false), rights != null && rights.optInt("is_360", 0) == 1,
                staff, vertical);
    }

    static List parsePages(JSONArray arr) {
        ArrayList pages = new ArrayList();
        if (arr == null) return pages;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject p = arr.optJSONObject(i);
            if (p == null) continue;
            JSONObject dim = p.optJSONObject("dimension");
            boolean vertical = dim != null && (dim.optInt("rotate", 0) != 0
                    ? dim.optInt("width") > dim.optInt("height") : dim.optInt("height") > dim.optInt("width"));
            pages.add(new PageInfo(p.optLong("cid"), p.optString("part", ""), p.optInt("page", i + 1),
                    p.optInt("duration"), vertical));
        }
        return pages;
    }

    static UgcSeason parseUgcSeason(JSONObject season) {
        if (season == null) return null;
        ArrayList sections = new ArrayList();
        JSONArray secs = season.optJSONArray("sections");
        for (int i = 0; secs != null && i < secs.length(); i++) {
            JSONObject sec = secs.optJSONObject(i);
            JSONArray eps = sec != null ? sec.optJSONArray("episodes") : null;
            ArrayList episodes = new ArrayList();
            for (int j = 0; eps != null && j < eps.length(); j++) {
                JSONObject ep = eps.optJSONObject(j);
                if (ep == null || ep.optLong("aid") <= 0 || ep.optLong("cid") <= 0) continue;
                JSONObject arc = ep.optJSONObject("arc");
                JSONObject stat = arc != null ? arc.optJSONObject("stat") : null;
                JSONArray pages = ep.optJSONArray("pages");
                UgcArcInfo info = new UgcArcInfo(withHttpsScheme(arc != null ? arc.optString("pic", "") : ""),
                        stat != null ? stat.optLong("view") : 0L, stat != null ? stat.optLong("danmaku") : 0L,
                        arc != null ? arc.optInt("duration") : 0, arc != null ? arc.optLong("pubdate") : 0L,
                        Math.max(1, pages != null ? pages.length() : 1));
                episodes.add(new Credit(ep.optLong("aid"), ep.optString("bvid", ""), ep.optLong("cid"),
                        ep.optString("title", ""), info));
            }
            sections.add(new UgcSection(episodes));
        }
        return new UgcSeason(season.optLong("id"), season.optString("title", ""), sections, false);
    }

    /** Paragraph list of an opus/article detail answer ("paragraphs" of the content module). */
    public static JSONArray findParagraphs(JSONObject data) {
        if (data == null) return null;
        JSONArray direct = data.optJSONArray("paragraphs");
        if (direct != null) return direct;
        java.util.Iterator it = data.keys();
        while (it.hasNext()) {
            Object v = data.opt((String) it.next());
            JSONArray found = null;
            if (v instanceof JSONObject) found = findParagraphs((JSONObject) v);
            else if (v instanceof JSONArray) {
                JSONArray arr = (JSONArray) v;
                for (int i = 0; i < arr.length() && found == null; i++) {
                    JSONObject o = arr.optJSONObject(i);
                    if (o != null) found = findParagraphs(o);
                }
            }
            if (found != null) return found;
        }
        return null;
    }

    /** Plain text of an article's HTML body: paragraphs joined with line breaks, tags removed. */
    public static String parseArticleHtml(JSONObject article) {
        String html = article.optString("content", "");
        if (html.length() == 0) return null;
        String text = html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</p>", "\n")
                .replaceAll("<[^>]+>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
        return text.replaceAll("\n{3,}", "\n\n").trim();
    }

    /** Danmaku of a danmaku XML file ({@code <d p="time,mode,size,color,ts,pool,user,id">text</d>}). */
    public static List parseDanmakuXml(String xml) {
        ArrayList list = new ArrayList();
        Matcher m = Pattern.compile("<d p=\"([^\"]*)\">([^<]*)</d>").matcher(xml);
        while (m.find()) {
            String[] p = m.group(1).split(",");
            if (p.length < 4) continue;
            try {
                list.add(new DanmakuItem(Double.parseDouble(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                        (int) Long.parseLong(p[3]), unescapeXml(m.group(2)),
                        p.length > 4 ? Long.parseLong(p[4]) : 0L, p.length > 7 ? p[7] : ""));
            } catch (NumberFormatException ignored) {
                // a malformed entry is skipped
            }
        }
        return list;
    }

    static String unescapeXml(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    // ---------------------------------------------------------------- videos

    /** The view of one video by bvid (null on failure). */
    public static VideoInfo getVideoPage(String bvid) {
        JSONObject data = getData(API + "x/web-interface/view?bvid=" + urlEncode(bvid), true);
        return data == null ? null : parseVideoInfo(data);
    }

    /** The view of one video by aid, or by bvid when given. */
    public static VideoInfo fetchVideoInfo(long aid) {
        JSONObject data = getData(API + "x/web-interface/view?aid=" + aid, true);
        return data == null ? null : parseVideoInfo(data);
    }

    /** Video info for the offline cache: by bvid when known, else aid. */
    public static VideoInfo getVideoInfo(long aid, String bvid) {
        if (bvid != null && bvid.length() > 0) return getVideoPage(bvid);
        return fetchVideoInfo(aid);
    }

    /** The view/detail payload (View, Card, Tags, Related) of a video. */
    public static JSONObject loadVideoDetail(long aid) {
        return getData(API + "x/web-interface/view/detail?aid=" + aid, true);
    }

    /** Related videos of a video for the player's side list: the card JSON objects. */
    public static RelatedVideosPage getRelatedVideosPage(String bvid, String type) {
        String raw = httpGet(10000, API + "x/web-interface/archive/related?bvid=" + urlEncode(bvid),
                HttpHeaders.build(true, false));
        if (!ok(raw)) return null;
        try {
            JSONArray arr = new JSONObject(raw).optJSONArray("data");
            return new RelatedVideosPage("", arr == null ? new ArrayList() : parseRelated(arr));
        } catch (Exception e) {
            lastError = e.getMessage();
            return null;
        }
    }

    /**
     * A page of a user's uploads from the app space API ({@code item} list, {@code has_next}),
     * continuing after video {@code cursorAid} (0 for the first page), in {@code order}.
     */
    public static JSONObject fetchVideoFeed(long mid, long cursorAid, String order) {
        return getData("https://app.bilibili.com/x/v2/space/archive/cursor?vmid=" + mid + "&aid=" + cursorAid
                + "&order=" + urlEncode(order) + "&ps=20", true);
    }

    /** IP location shown under a video ("" when none). */
    public static String getVideoIpLocation(long aid) {
        JSONObject data = getData(API + "x/web-interface/view?aid=" + aid, true);
        return data == null ? "" : data.optString("pub_location", "");
    }

    /** IP location of an opus/dynamic by id, or of a video by bvid. */
    public static String fetchLocation(String id) {
        if (id != null && id.startsWith("BV")) {
            JSONObject data = getData(API + "x/web-interface/view?bvid=" + id, true);
            return data == null ? null : data.optString("pub_location", "");
        }
        JSONObject data = getData(API + "x/polymer/web-dynamic/v1/detail?id=" + urlEncode(id), true);
        if (data == null) return null;
        JSONObject item = data.optJSONObject("item");
        JSONObject modules = item != null ? item.optJSONObject("modules") : null;
        JSONObject author = modules != null ? modules.optJSONObject("module_author") : null;
        String label = author != null ? author.optString("pub_location_text", "") : "";
        return label;
    }

    /** Requests the home tabs made since the last reload (the home screen counts them). */
    public static int requestCount;

    /** Web headers for the home feeds; {@code personalized} sends the login cookies. */
    public static Map headers(boolean personalized) {
        return HttpHeaders.build(personalized, false);
    }

    /** Page {@code page} of the recommended feed ({@code item}); {@code seen} lists aids already shown. */
    public static JSONObject fetchRecommendWeb(int page, String seen, boolean personalized) {
        LinkedHashMap p = new LinkedHashMap();
        p.put("fresh_type", "4");
        p.put("ps", "12");
        p.put("fresh_idx", String.valueOf(page));
        p.put("fresh_idx_1h", String.valueOf(page));
        p.put("brush", String.valueOf(page));
        if (seen != null && seen.length() > 0) p.put("last_showlist", seen);
        Map signed = WbiSigner.INSTANCE.signWbiParams(p, personalized);
        return payload(httpGet(10000, API + "x/web-interface/wbi/index/top/feed/rcmd?" + query(signed != null ? signed : p),
                headers(personalized)));
    }

    /** Page {@code page} of the popular list ({@code list}). */
    public static JSONObject fetchPopular(int page) {
        return getData(API + "x/web-interface/popular?pn=" + page + "&ps=20", true);
    }

    /** The weekly-popular issues, newest first ({@code list} of number, name, subject). */
    public static JSONObject fetchWeeklySeriesList() {
        return getData(API + "x/web-interface/popular/series/list", false);
    }

    /** The videos of weekly issue {@code number}. */
    public static JSONObject fetchWeekly(int number) {
        return getWeeklySeriesVideos(number);
    }

    /** The ranking of a zone ({@code list}); rid 0 is all zones. */
    public static JSONObject fetchRanking(int rid) {
        return getData(API + "x/web-interface/ranking/v2?rid=" + rid + "&type=all", true);
    }

    /** Periods of a music chart type. */
    public static JSONObject fetchMusicChartPeriods(int listType) {
        return getMusicToplistPeriods(listType);
    }

    /** The songs of one music chart period ({@code list}). */
    public static JSONObject fetchMusicList(int listId) {
        return getData(API + "x/copyright-music-publicity/toplist/music_list?list_id=" + listId, false);
    }

    /** Page {@code page} of a zone's newest videos ({@code archives}). */
    public static JSONObject fetchCategory(int rid, int page, String seen) {
        return getData(API + "x/web-interface/dynamic/region?rid=" + rid + "&pn=" + page + "&ps=20", true);
    }

    /** Whole weekly-popular issue {@code number}: {@code list} of videos and its config. */
    public static JSONObject getWeeklySeriesVideos(long number) {
        return getData(API + "x/web-interface/popular/series/one?number=" + number, false);
    }

    /** Periods of a music chart type: {@code list} keyed by year, each period with ID, priod, publish_time. */
    public static JSONObject getMusicToplistPeriods(int listType) {
        return getData(API + "x/copyright-music-publicity/toplist/all_period?list_type=" + listType, false);
    }

    // ---------------------------------------------------------------- play urls

    /** Best stream of a video for the offline cache (highest quality up to qn). */
    public static StreamInfo getVideoBestStream(int qn, long epId, long cid, String bvid) {
        StreamInfo s = epId > 0 ? INSTANCE.getPgcPlayUrl(epId, qn, null, null, 0, false) : null;
        return s != null ? s : INSTANCE.getVideoPlayUrl(bvid, cid, qn, null, null);
    }

    /** Play URL of a video part by aid and cid (player's signature refresh). */
    public static StreamInfo fetchPlayUrl(long aid, long cid, int qn, String codecName, Integer audioId) {
        String url = API + "x/player/wbi/playurl?avid=" + aid + "&cid=" + cid + "&qn=" + qn
                + "&fnval=4048&fnver=0&fourk=1";
        StreamInfo s = StreamInfo.parse(getData(url, true), qn, codecName, audioId);
        if (s != null) s.source = "web";
        return s;
    }

    /** Play URL of a video part by bvid and cid, the call shape with default arguments. */
    public static StreamInfo fetchStream(BilibiliApi api, String bvid, long cid, int qn, String codecName,
            Integer audioId, int mask) {
        return getVideoPlayUrl(bvid, cid, qn, codecName, audioId);
    }

    /** Play URL of a video part; codecName ("avc"/"hevc"/"av1") and audioId pick the tracks. */
    public static StreamInfo getVideoPlayUrl(String bvid, long cid, int qn, String codecName, Integer audioId) {
        String url = API + "x/player/wbi/playurl?bvid=" + urlEncode(bvid) + "&cid=" + cid + "&qn=" + qn
                + "&fnval=4048&fnver=0&fourk=1";
        StreamInfo s = StreamInfo.parse(getData(url, true), qn, codecName, audioId);
        if (s != null) s.source = "web";
        return s;
    }

    /** Play URL for the offline cache: episode when epId > 0, else the video part. */
    public static StreamInfo getVideoPlayUrl(long epId, String bvid, long cid, int qn, String codecName) {
        if (epId > 0) {
            StreamInfo s = getPgcPlayUrl(epId, qn, codecName, null, 0, false);
            if (s != null) return s;
        }
        return getVideoPlayUrl(bvid, cid, qn, codecName, null);
    }

    /** Play URL of a series episode; one the site refuses for the region comes through the region unlock plug-in. */
    public static StreamInfo getPgcPlayUrl(long epId, int qn, String codecName, Integer audioId, long seasonType,
            boolean appApi) {
        PgcWebResult web = getPgcWebPlayUrl(epId, qn, codecName, audioId);
        return web.shouldRegionUnlock ? getRegionUnlockPlayUrl(epId, qn, codecName, audioId) : web.result;
    }

    /** The site's play URL of an episode; shouldRegionUnlock when the site refuses it for the region (code -10403). */
    static PgcWebResult getPgcWebPlayUrl(long epId, int qn, String codecName, Integer audioId) {
        String url = API + "pgc/player/web/playurl?ep_id=" + epId + "&qn=" + qn + "&fnval=4048&fnver=0&fourk=1";
        String body = httpGet(10000, url, HttpHeaders.build(true, false));
        StreamInfo s = StreamInfo.parse(payload(body), qn, codecName, audioId);
        if (s != null) s.source = "ogv";
        return new PgcWebResult(s, s == null && body != null && body.matches("(?s).*\"code\"\\s*:\\s*-10403\\b.*"));
    }

    /** The episode from the region unlock plug-in's servers (switched on, enabled ones in order), or null. */
    static StreamInfo getRegionUnlockPlayUrl(long epId, int qn, String codecName, Integer audioId) {
        RegionUnlockPlugin plugin = (RegionUnlockPlugin) ItemRegistry.instance.findById("region_unlock");
        if (plugin == null || AppPrefs.prefs == null || !PluginPrefs.isPluginEnabled(AppPrefs.prefs, "region_unlock")) return null;
        SharedPreferences account = AccountStore.getActivePrefs();
        String accessKey = account != null ? account.getString("access_token", null) : null;
        for (Object o : plugin.config.regions) {
            RegionEntry entry = (RegionEntry) o;
            if (!entry.enabled) continue;
            String url = RegionUnlockPlugin.buildPlayUrl(entry, epId, qn, accessKey);
            StreamInfo s = StreamInfo.parse(payload(httpGet(plugin.config.durationSeconds * 1000, url,
                    HttpHeaders.build(false, false))), qn, codecName, audioId);
            if (s != null) {
                s.source = "ogv";
                return s;
            }
        }
        return null;
    }

    /** Play URL by bvid and cid: the call shape with default arguments (mask bit 8 = codec). */
    public static StreamInfo getBvidPlayUrl(BilibiliApi api, String bvid, long cid, int qn, String codecName,
            Integer fnval, int mask) {
        String url = API + "x/player/wbi/playurl?bvid=" + urlEncode(bvid) + "&cid=" + cid + "&qn=" + qn
                + "&fnval=" + (fnval != null ? fnval : 4048) + "&fnver=0&fourk=1";
        StreamInfo s = StreamInfo.parse(getData(url, true), qn, codecName, null);
        if (s != null) s.source = "web";
        return s;
    }

    /** Play URL by aid with extra query parameters. */
    public static StreamInfo getAidPlayUrl(BilibiliApi api, long aid, int qn, String codecName, Integer fnval,
            Map extraParams, boolean appApi, int mask) {
        String url = API + "x/player/wbi/playurl?avid=" + aid + "&qn=" + qn + "&fnval="
                + (fnval != null ? fnval : 4048) + "&fnver=0&fourk=1";
        if (extraParams != null && !extraParams.isEmpty()) url += "&" + query(extraParams);
        StreamInfo s = StreamInfo.parse(getData(url, true), qn, codecName, null);
        if (s != null) s.source = "web";
        return s;
    }

    /**
     * Progressive (single-file) play URL of a video by bvid, the compat path when dash fails.
     * {@code pageUrl} is the video page the request names as referer.
     */
    public static StreamInfo getVideoPlayUrlCompat(String bvid, String pageUrl) {
        JSONObject view = getData(API + "x/web-interface/view?bvid=" + urlEncode(bvid), true);
        if (view == null) return null;
        Map headers = HttpHeaders.build(true, false);
        if (pageUrl != null && pageUrl.startsWith("http")) headers.put("Referer", pageUrl);
        String url = API + "x/player/playurl?bvid=" + urlEncode(bvid) + "&cid=" + view.optLong("cid")
                + "&qn=80&fnval=1&platform=html5&high_quality=1";
        StreamInfo s = StreamInfo.parse(payload(httpGet(10000, url, headers)), 80, null, null);
        if (s != null) s.source = "web";
        return s;
    }

    /**
     * Offline-cache stream of a part at quality {@code qn}. {@code updatedAt} is the cache list's
     * refresh time and only tags the log.
     */
    public static StreamInfo buildItem(int qn, long updatedAt, long cid, String bvid) {
        String url = API + "x/player/wbi/playurl?bvid=" + urlEncode(bvid) + "&cid=" + cid + "&qn=" + qn
                + "&fnval=4048&fnver=0&fourk=1";
        StreamInfo s = StreamInfo.parse(getData(url, true), qn, null, null);
        if (s == null) Log.w("BilibiliApi", "buildItem " + bvid + " qn=" + qn + " list@" + updatedAt + ": " + lastError);
        return s;
    }

    /** Play info (dash and quality list) by bvid/cid, with the default-argument mask. */
    public static PlayInfo fetchPlayInfo$default(BilibiliApi api, String bvid, long cid, int qn, Integer partId,
            String codec, int mask) {
        String url = API + "x/player/wbi/playurl?bvid=" + urlEncode(bvid) + "&cid=" + cid + "&qn=" + qn
                + "&fnval=4048&fnver=0&fourk=1";
        return playInfo(getData(url, true), qn);
    }

    /** Play info by aid (cid for that aid; {@code hdr} asks for HDR/Dolby too). */
    public static PlayInfo fetchPlayInfoByAid$default(BilibiliApi api, long aid, int qn, Integer partId, String codec,
            long cid, boolean hdr, int mask) {
        String url = API + "x/player/wbi/playurl?avid=" + aid + (cid > 0 ? "&cid=" + cid : "") + "&qn=" + qn
                + "&fnval=" + (hdr ? 4048 : 16) + "&fnver=0&fourk=1";
        return playInfo(getData(url, true), qn);
    }

    /**
     * The player's result of a play-URL payload. Also records, for the player's log, why there was
     * no stream ({@link #cachedToken}), whether only a progressive fallback came ({@link #cachedText})
     * and the CDN hosts of the chosen tracks ({@link #cachedConfig}).
     */
    static PlayInfo playInfo(JSONObject data, int qn) {
        cachedText = null;
        cachedConfig = null;
        PlayInfo info = PlayInfo.parse(data, qn);
        if (info == null) {
            cachedToken = data == null ? lastError : "no stream in answer";
            return null;
        }
        cachedToken = null;
        if (!info.isDash) cachedText = "durl qn=" + info.qn;
        StreamInfo s = StreamInfo.parse(data, qn, null, null);
        ArrayList hosts = new ArrayList();
        if (s != null) {
            hosts.add(hostOf(s.url));
            for (Object b : s.backupUrls) hosts.add(hostOf(String.valueOf(b)));
            for (Object a : s.audioTracks) {
                if (a instanceof JSONObject && ((JSONObject) a).optInt("id") == s.audioId) {
                    hosts.add(hostOf(((JSONObject) a).optString("baseUrl", ((JSONObject) a).optString("base_url", ""))));
                }
            }
        }
        while (hosts.size() < 5) hosts.add(null);
        cachedConfig = new ApiConfig((String) hosts.get(0), (String) hosts.get(1), (String) hosts.get(2),
                (String) hosts.get(3), (String) hosts.get(4));
        return info;
    }

    static String hostOf(String url) {
        try {
            String h = new URL(url).getHost();
            return h == null || h.length() == 0 ? null : h;
        } catch (Exception e) {
            return null;
        }
    }

    /** Codec family of a video mime type ("avc", "hevc", "av1", "vp9"), or the type itself. */
    static String codecFamily(String mime) {
        if (mime == null) return "";
        switch (mime.toLowerCase()) {
            case "video/avc": return "avc";
            case "video/hevc": return "hevc";
            case "video/av01": return "av1";
            case "video/x-vnd.on2.vp9": return "vp9";
            default: return mime;
        }
    }

    /** Hardware video decoders of this device by codec family ("avc", "hevc", "av1", "vp9"). */
    public static Map getCodecCapabilities() {
        LinkedHashMap map = new LinkedHashMap();
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) continue;
                String name = info.getName();
                boolean hardware = android.os.Build.VERSION.SDK_INT >= 29 ? info.isHardwareAccelerated()
                        : !(name.startsWith("OMX.google.") || name.startsWith("c2.android.") || name.contains(".sw."));
                if (!hardware) continue;
                for (String type : info.getSupportedTypes()) {
                    if (!type.startsWith("video/")) continue;
                    MediaCodecInfo.VideoCapabilities caps = null;
                    int h = 0;
                    try {
                        caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                        if (caps != null) h = caps.getSupportedHeights().getUpper();
                    } catch (Exception ignored) {
                        // capabilities unknown
                    }
                    String family = codecFamily(type);
                    List list = (List) map.get(family);
                    if (list == null) map.put(family, list = new ArrayList());
                    list.add(new CodecEntry(name, caps, h));
                }
            }
        } catch (Throwable t) {
            Log.w("BilibiliApi", "getCodecCapabilities error", t);
        }
        return map;
    }

    /** Largest height a hardware decoder takes, per codec family. */
    public static Map getMaxHeights() {
        LinkedHashMap out = new LinkedHashMap();
        for (Object o : getCodecCapabilities().entrySet()) {
            Map.Entry e = (Map.Entry) o;
            int max = 0;
            for (Object c : (List) e.getValue()) max = Math.max(max, ((CodecEntry) c).height);
            out.put(e.getKey(), max);
        }
        return out;
    }

    /** Whether a hardware decoder of the codec (family or mime type) takes width x height at fps. */
    public static boolean isCodecSupported(int width, int height, String mimeType, double fps) {
        List list = (List) getCodecCapabilities().get(codecFamily(mimeType));
        if (list == null) return false;
        for (Object o : list) {
            Object caps = ((CodecEntry) o).capabilities;
            if (!(caps instanceof MediaCodecInfo.VideoCapabilities)) continue;
            MediaCodecInfo.VideoCapabilities v = (MediaCodecInfo.VideoCapabilities) caps;
            try {
                if (fps > 0 ? v.areSizeAndRateSupported(width, height, fps) : v.isSizeSupported(width, height)) {
                    return true;
                }
            } catch (Exception ignored) {
                // unsupported size query
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- danmaku

    /**
     * Command danmaku (votes, links, grades, attention cards) of a part, as DanmakuCommand: id,
     * command ("#VOTE#", "#GRADE#" ...), time in the video (ms), how long it shows (ms, from its
     * extra JSON) and the extra JSON itself. Empty when there are none or the request fails.
     */
    public static List getCommandDanmaku(long aid, long cid) {
        JSONObject data = getData(API + "x/v2/dm/web/view?type=1&oid=" + cid + "&pid=" + aid, true);
        ArrayList list = new ArrayList();
        JSONArray arr = data != null ? data.optJSONArray("commandDms") : null;
        if (arr == null && data != null) arr = data.optJSONArray("command_dms");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            JSONObject extra;
            try {
                extra = new JSONObject(o.optString("extra", "{}"));
            } catch (Exception e) {
                extra = new JSONObject();
            }
            list.add(new DanmakuCommand(o.optLong("id", o.optLong("idStr")), o.optString("command", ""),
                    o.optInt("progress"), extra.optInt("duration", 0), extra));
        }
        return list;
    }

    // ---------------------------------------------------------------- comments

    /** One page of a comment area, hot order; {@code offset} continues a previous page. */
    public static JSONObject getCommentPage(int type, int ps, long oid, String offset) {
        LinkedHashMap p = new LinkedHashMap();
        p.put("oid", String.valueOf(oid));
        p.put("type", String.valueOf(type));
        p.put("mode", "3");
        p.put("ps", String.valueOf(ps));
        p.put("pagination_str", "{\"offset\":" + JSONObject.quote(offset == null ? "" : offset) + "}");
        return getWbi("x/v2/reply/wbi/main", p, true);
    }

    /** A page of comments with an explicit sort mode ("hot" or "time"). */
    public static JSONObject getComments(long oid, int type, String offset, String mode) {
        LinkedHashMap p = new LinkedHashMap();
        p.put("oid", String.valueOf(oid));
        p.put("type", String.valueOf(type));
        p.put("mode", "time".equals(mode) ? "2" : "3");
        p.put("pagination_str", "{\"offset\":" + JSONObject.quote(offset == null ? "" : offset) + "}");
        return getWbi("x/v2/reply/wbi/main", p, true);
    }

    /** Replies under one root comment, page {@code pn}. */
    public static JSONObject getReplies(int type, int pn, long root, long oid) {
        return getData(API + "x/v2/reply/reply?type=" + type + "&oid=" + oid + "&root=" + root + "&pn=" + pn
                + "&ps=20", true);
    }

    /** Replies under a root comment, sorted by {@code sort} (0 time, 1 likes). */
    public static JSONObject fetchReplies(long root, long oid, int sort) {
        return getData(API + "x/v2/reply/reply?type=1&oid=" + oid + "&root=" + root + "&pn=1&ps=20&sort=" + sort,
                true);
    }

    /** Posts a comment (root/parent 0 for a top-level one); the {@code data} with the new reply. */
    public static JSONObject replyComment(int type, long oid, long root, long parent, String message) {
        String body = "type=" + type + "&oid=" + oid + (root > 0 ? "&root=" + root : "")
                + (parent > 0 ? "&parent=" + parent : "") + "&message=" + urlEncode(message) + "&plat=1&"
                + csrfParam();
        return postData(API + "x/v2/reply/add", body);
    }

    /** Likes or un-likes a comment. */
    public static boolean likeComment(long oid, long rpid, boolean like, int type) {
        return postOk(API + "x/v2/reply/action", "type=" + type + "&oid=" + oid + "&rpid=" + rpid + "&action="
                + (like ? 1 : 0) + "&" + csrfParam());
    }

    /**
     * Sends a danmaku to live room {@code roomId} (colour as 0xRRGGBB, font size, mode 1 scrolling);
     * null when it was sent, else the reason.
     */
    public static String sendLiveDanmaku(int roomId, String msg, int color, int fontSize, int mode) {
        String c = csrf();
        String token = c == null ? "" : c;
        String body = "roomid=" + roomId + "&msg=" + urlEncode(msg) + "&color=" + color + "&fontsize=" + fontSize
                + "&mode=" + mode + "&rnd=" + System.currentTimeMillis() / 1000L + "&csrf=" + token + "&csrf_token=" + token;
        if (ok(httpPost("https://api.live.bilibili.com/msg/send", body, HttpHeaders.build(true, false)))) {
            return null;
        }
        return lastError != null ? lastError : "send failed";
    }

    /** Dislikes or un-dislikes a comment. */
    public static boolean hateComment(long oid, long rpid, boolean hate, int type) {
        return postOk(API + "x/v2/reply/hate", "type=" + type + "&oid=" + oid + "&rpid=" + rpid + "&action="
                + (hate ? 1 : 0) + "&" + csrfParam());
    }

    /** Deletes one's own comment. */
    public static boolean deleteComment(int type, long oid, long rpid) {
        return postOk(API + "x/v2/reply/del", "type=" + type + "&oid=" + oid + "&rpid=" + rpid + "&" + csrfParam());
    }

    /**
     * Emote packages of the comment box, in panel order: each package's emotes as (token, image URL,
     * label); text emotes (kaomoji, package type 4) have no image URL.
     */
    public static List fetchEmotePanels() {
        JSONObject data = getData(API + "x/emote/user/panel/web?business=reply", true);
        ArrayList packages = new ArrayList();
        JSONArray arr = data != null ? data.optJSONArray("packages") : null;
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject pkg = arr.optJSONObject(i);
            if (pkg == null) continue;
            boolean text = pkg.optInt("type", 0) == 4;
            ArrayList emotes = new ArrayList();
            JSONArray list = pkg.optJSONArray("emote");
            for (int j = 0; list != null && j < list.length(); j++) {
                JSONObject e = list.optJSONObject(j);
                if (e == null) continue;
                JSONObject meta = e.optJSONObject("meta");
                String label = meta != null ? meta.optString("alias", e.optString("text", "")) : e.optString("text", "");
                emotes.add(new ReplyEmote(e.optString("text", ""), text ? null : withHttpsScheme(e.optString("url", "")), label));
            }
            packages.add(new EmotePackage(pkg.optInt("id"), emotes));
        }
        return packages;
    }

    /** Emote packages used to render comment and message text (token to image). */
    public static List getReplyEmotePackages() {
        return fetchEmotePanels();
    }

    // ---------------------------------------------------------------- favourites, watch later, history

    /** Adds a video to folder ids (comma list) and removes it from {@code delIds}. */
    public static boolean addToFavorites(long aid, String delIds, String addIds) {
        return postOk(API + "x/v3/fav/resource/deal", "rid=" + aid + "&type=2&add_media_ids=" + urlEncode(addIds)
                + "&del_media_ids=" + urlEncode(delIds) + "&" + csrfParam());
    }

    /** Sets the folders a video is in: {@code fids} is the comma list of folder ids to keep it in. */
    public static boolean updateVideoFolders(long aid, String addIds, String delIds) {
        return addToFavorites(aid, delIds == null ? "" : delIds, addIds == null ? "" : addIds);
    }

    /** Adds a video to the default folder (the third step of a triple). */
    public static boolean favoriteVideo(long aid) {
        JSONObject folders = getFavoriteFolders(AccountStore.getActiveAccountId(), aid);
        JSONArray list = folders != null ? folders.optJSONArray("list") : null;
        JSONObject first = list != null ? list.optJSONObject(0) : null;
        if (first == null) return false;
        return addToFavorites(aid, "", String.valueOf(first.optLong("id")));
    }

    /** Favourites or un-favourites a collection/folder: {@code action} "season/fav" etc. */
    public static boolean modifyFavorite(long id, String action, String idParam) {
        return postOk(API + "x/v3/fav/" + action, idParam + "=" + id + "&platform=web&" + csrfParam());
    }

    /** The user's folders, each with {@code fav_state} for video {@code aid} (0 for none). */
    public static JSONObject getFavoriteFolders(long mid, long aid) {
        return getData(API + "x/v3/fav/folder/created/list-all?up_mid=" + mid + (aid > 0 ? "&rid=" + aid + "&type=2" : ""),
                true);
    }

    /** A page of a folder's videos (keyword filter optional). */
    public static JSONObject getFolderVideos(long mediaId, int pn, int ps, String keyword, long mid, int mask) {
        return getData(API + "x/v3/fav/resource/list?media_id=" + mediaId + "&pn=" + pn + "&ps=" + ps
                + (keyword != null ? "&keyword=" + urlEncode(keyword) : "") + "&order=mtime&platform=web", true);
    }

    /** A page of a collected collection (ugc season) shown as favourites. */
    public static JSONObject getUgcSeasonFavoriteVideos(int pn, int ps, long seasonId, long mid) {
        return getData(API + "x/space/fav/season/list?season_id=" + seasonId + "&pn=" + pn + "&ps=" + ps, true);
    }

    /** Collected folders and collections, page {@code pn} ({@code list} with {@code id}). */
    public static JSONObject getHistoryPage(int pn) {
        return getData(API + "x/v3/fav/folder/collected/list?pn=" + pn + "&ps=20&up_mid="
                + AccountStore.getActiveAccountId() + "&platform=web", true);
    }

    /** Adds a video to watch later. */
    public static boolean addToWatchLater(long aid) {
        return postOk(API + "x/v2/history/toview/add", "aid=" + aid + "&" + csrfParam());
    }

    /** Adds a card's video to watch later. */
    public static boolean addToWatchLater(VideoItem item) {
        return addToWatchLater(item.aid);
    }

    /** Removes a video from watch later. */
    public static boolean removeFromWatchLater(long aid) {
        return postOk(API + "x/v2/history/toview/del", "aid=" + aid + "&" + csrfParam());
    }

    /** Page {@code pn} of the viewing history, {@code ps} entries, of a type ("all", "archive", "live" ...). */
    public static JSONObject getHistory(int pn, int ps, String type) {
        return getData(API + "x/web-interface/history/cursor?pn=" + pn + "&ps=" + ps + "&type="
                + urlEncode(type == null ? "all" : type), true);
    }

    /** Deletes history entries by kid ("archive_123", "pgc_456" ...). */
    public static boolean deleteHistoryItems(List kids) {
        boolean all = true;
        for (Object kid : kids) {
            all &= postOk(API + "x/v2/history/delete", "kid=" + urlEncode(String.valueOf(kid)) + "&" + csrfParam());
        }
        return all;
    }

    /**
     * Reports watch progress of a video or episode (history), in the order the player's ProgressTask
     * and StopTask pass it: a series episode (epid and sid positive) reports as type 4, a video as 3.
     */
    public static boolean reportProgress(long aid, long cid, int progress, int duration, int maxProgress, int realtime,
            int playedTime, long startTs, long epid, long sid, int subType, int playType) {
        String body = "aid=" + aid + "&cid=" + cid + "&progress=" + progress + "&" + csrfParam()
                + (epid > 0 && sid > 0 ? "&epid=" + epid + "&type=4&sub_type=" + subType : "&type=3");
        return postOk(API + "x/v2/history/report", body);
    }

    // ---------------------------------------------------------------- likes, coins, follows

    public static boolean likeVideo(long aid, boolean like) {
        return postOk(API + "x/web-interface/archive/like", "aid=" + aid + "&like=" + (like ? 1 : 2) + "&" + csrfParam());
    }

    /** Gives one coin and likes. */
    public static boolean coinVideo(long aid) {
        return postOk(API + "x/web-interface/coin/add", "aid=" + aid + "&multiply=1&select_like=1&" + csrfParam());
    }

    /** Like, coin and favourite in one. */
    public static boolean tripleVideo(long aid) {
        return postOk(API + "x/web-interface/archive/like/triple", "aid=" + aid + "&" + csrfParam());
    }

    /** Reports a share of the video (the video page's Share, the player's Share key); best effort, any failure is ignored. */
    public static void shareVideo(long aid, String bvid) {
        try {
            Log.w("BilibiliApi", "shareVideo source=web transport=http aid=" + aid);
            String biliJct = getBiliJct();
            // If getBiliJct returns null, no request is sent.
            if (biliJct != null) {
                LinkedHashMap linkedHashMap = new LinkedHashMap(HttpHeaders.build(true, false));
                linkedHashMap.put("Content-Type", "application/x-www-form-urlencoded");
                // bvid is appended only when it is non-empty. For example, aid 5 with
                // token T and bvid B gives "aid=5&csrf=T&bvid=B".
                String body = "aid=" + aid + "&csrf=" + biliJct;
                String response = httpPost("https://api.bilibili.com/x/web-interface/share/add",
                        bvid != null && bvid.length() != 0 ? body + "&bvid=" + bvid : body, linkedHashMap);
                if (response != null) {
                    new JSONObject(response).optInt("code");
                }
            }
        } catch (Exception e) {
        }
    }

    public static boolean checkLikeStatus(long aid) {
        JSONObject data = rawData(API + "x/web-interface/archive/has/like?aid=" + aid);
        return data != null && data.optInt("value", 0) == 1;
    }

    public static boolean isLiked(long aid) {
        return checkLikeStatus(aid);
    }

    /** Coins the user gave the video (0 to 2). */
    public static int checkCoinStatus(long aid) {
        JSONObject data = getData(API + "x/web-interface/archive/coins?aid=" + aid, true);
        return data != null ? data.optInt("multiply", 0) : 0;
    }

    public static int getCoinCount(long aid) {
        return checkCoinStatus(aid);
    }

    public static boolean checkFavoriteStatus(long aid) {
        JSONObject data = getData(API + "x/v2/fav/video/favoured?aid=" + aid, true);
        return data != null && data.optBoolean("favoured", false);
    }

    public static boolean isFavorited(long aid) {
        return checkFavoriteStatus(aid);
    }

    /** Answers whose data is a bare value are wrapped as {"value": data}. */
    static JSONObject rawData(String url) {
        String body = httpGet(10000, url, HttpHeaders.build(true, false));
        if (!ok(body)) return null;
        try {
            JSONObject json = new JSONObject(body);
            JSONObject out = new JSONObject();
            out.put("value", json.opt("data"));
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /** Follows (true) or unfollows a user. */
    public static boolean followUser(long mid, boolean follow) {
        return postOk(API + "x/relation/modify", "fid=" + mid + "&act=" + (follow ? 1 : 2) + "&re_src=11&"
                + csrfParam());
    }

    /** Adds a UGC collection (season) to the user's favourites, or removes it ({@code fav} false). */
    public static boolean favSeason(long seasonId, boolean fav) {
        return postOk(API + "x/v3/fav/season/" + (fav ? "fav" : "unfav"), "season_id=" + seasonId + "&platform=web&"
                + csrfParam());
    }

    /** Follows or unfollows the video's owner (detail screen). */
    public static boolean followUser2(long mid, boolean follow) {
        return followUser(mid, follow);
    }

    /** Whether the logged-in user follows {@code mid}. */
    public static boolean checkFollowStatus(long mid) {
        JSONObject data = getData(API + "x/relation?fid=" + mid, true);
        if (data == null) return false;
        int attr = data.optInt("attribute", 0);
        return attr == 1 || attr == 2 || attr == 6;
    }

    /** A page of followed users ({@code list}, {@code total}). */
    public static JSONObject getFollowingUsers(int pn, int ps, String order) {
        return getData(API + "x/relation/followings?vmid=" + AccountStore.getActiveAccountId() + "&pn=" + pn
                + "&ps=" + ps + "&order=desc&order_type=" + urlEncode(order == null ? "" : order), true);
    }

    /** The user's follow groups as RelationTag (count, id, name); {@code withCount} is kept for the callers. */
    public static List getRelationTags(boolean withCount) {
        String body = httpGet(10000, API + "x/relation/tags", HttpHeaders.build(true, false));
        if (!ok(body)) return null;
        ArrayList tags = new ArrayList();
        try {
            JSONArray arr = new JSONObject(body).optJSONArray("data");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject t = arr.optJSONObject(i);
                if (t != null) tags.add(new RelationTag(t.optInt("count"), t.optLong("tagid"), t.optString("name", "")));
            }
        } catch (Exception e) {
            return null;
        }
        return tags;
    }

    /** Ids of the groups {@code mid} is in. */
    public static Set getRelationTagIds(long mid) {
        String body = httpGet(10000, API + "x/relation/tag/user?fid=" + mid, HttpHeaders.build(true, false));
        if (!ok(body)) return null;
        LinkedHashSet ids = new LinkedHashSet();
        try {
            JSONObject data = new JSONObject(body).optJSONObject("data");
            if (data != null) {
                java.util.Iterator it = data.keys();
                while (it.hasNext()) ids.add(Long.valueOf((String) it.next()));
            }
        } catch (Exception e) {
            return null;
        }
        return ids;
    }

    /**
     * POSTs a write to a relation endpoint with the CSRF token; the answer's {@code data} (an empty
     * object when it has none), or null on failure. {@code name} tags the log line.
     */
    public static JSONObject requestAppApi(String name, String url, Map params, boolean session) {
        String body = query(params) + "&" + csrfParam();
        String raw = httpPost(url, body, HttpHeaders.build(session, false));
        if (!ok(raw)) {
            Log.w("BilibiliApi", name + " failed: " + lastError);
            return null;
        }
        try {
            JSONObject data = new JSONObject(raw).optJSONObject("data");
            return data != null ? data : new JSONObject();
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- user spaces

    /** The user card (name, face, sign, fans, following...) of {@code mid}, see {@link #parseUserCard}. */
    public static Map getUserCardInfo(long mid) {
        JSONObject data = fetchSpaceJson(mid);
        return data == null ? null : parseUserCard(data);
    }

    /** The raw user card payload of {@code mid} for the space header. */
    public static JSONObject fetchSpaceJson(long mid) {
        return getData(API + "x/web-interface/card?mid=" + mid + "&photo=true", true);
    }

    /** A page of the folders a user created (public ones for other users). */
    public static JSONObject getFavoriteFolderList(int pn, long mid) {
        return getData(API + "x/v3/fav/folder/created/list?up_mid=" + mid + "&pn=" + pn + "&ps=20&platform=web", true);
    }

    /** A page of the folders and collections a user collected. */
    public static JSONObject getFollowedUgcCollections(int pn, long mid) {
        return getData(API + "x/v3/fav/folder/collected/list?up_mid=" + mid + "&pn=" + pn + "&ps=20&platform=web",
                true);
    }

    /** A page of a user's uploads from the app space API; {@code refresh} starts from the newest. */
    public static JSONObject fetchSpaceVideos(long mid, long cursorAid, boolean refresh, int mask) {
        return fetchVideoFeed(mid, refresh ? 0L : cursorAid, "pubdate");
    }

    /** Searches a user's videos by keyword ("" lists them all), {@code ps} per page. */
    public static JSONObject searchSpaceVideos(long mid, String keyword, int pn, String order, int ps) {
        LinkedHashMap p = new LinkedHashMap();
        p.put("mid", String.valueOf(mid));
        p.put("pn", String.valueOf(pn));
        p.put("ps", String.valueOf(ps));
        p.put("order", order == null || order.length() == 0 ? "pubdate" : order);
        p.put("keyword", keyword == null ? "" : keyword);
        return getWbi("x/space/wbi/arc/search", p, true);
    }

    /** The first {@code ps} of a user's videos; order "pubdate", "click" or "stow" (null = pubdate). */
    public static JSONObject getSpaceVideos(int ps, long mid, String order) {
        LinkedHashMap p = new LinkedHashMap();
        p.put("mid", String.valueOf(mid));
        p.put("pn", "1");
        p.put("ps", String.valueOf(ps));
        p.put("order", order == null ? "pubdate" : order);
        return getWbi("x/space/wbi/arc/search", p, true);
    }

    /** Videos of a user before ({@code before}) or after a given aid, {@code ps} of them. */
    public static JSONObject getSpaceVideosAround(long mid, long aid, boolean before, int ps) {
        return getData(API + "x/v2/medialist/resource/list?type=1&biz_id=" + mid + "&oid=" + aid + "&otype=2&ps="
                + ps + "&direction=" + (before ? "true" : "false") + "&desc=true&sort_field=1", true);
    }

    /** A page of a user's feed posts. */
    public static JSONObject getSpaceDynamicFeed(long mid, String offset) {
        return getData(API + "x/polymer/web-dynamic/v1/feed/space?host_mid=" + mid + "&offset="
                + urlEncode(offset == null ? "" : offset) + "&features=itemOpusStyle", true);
    }

    /** A page of a user's collections and series ({@code items_lists}). */
    public static JSONObject getSpaceCollections(int pn, long mid) {
        return getData(API + "x/polymer/web-space/seasons_series_list?mid=" + mid + "&page_num=" + pn
                + "&page_size=20", true);
    }

    /** IP location of a user's space ("" when none). */
    public static String getSpaceIpLocation(long mid) {
        JSONObject data = getData(API + "x/space/acc/info?mid=" + mid, true);
        if (data == null) return "";
        String loc = data.optString("ip_location", "");
        return loc.replace("IP\u5c5e\u5730\uff1a", "").replace("IP\u5c5e\u5730:", "").trim();
    }

    /** A page of a collection's videos. */
    public static JSONObject getSeasonArchives(int pn, long mid, long seasonId) {
        return getData(API + "x/polymer/web-space/seasons_archives_list?mid=" + mid + "&season_id=" + seasonId
                + "&page_num=" + pn + "&page_size=30&sort_reverse=false", true);
    }

    /** A page of a series' videos. */
    public static JSONObject getSeriesArchives(int pn, long mid, long seriesId) {
        return getData(API + "x/series/archives?mid=" + mid + "&series_id=" + seriesId + "&pn=" + pn
                + "&ps=30&sort=desc", true);
    }

    /** A page of the collection that holds video {@code aid} (the player's episode list). */
    public static JSONObject getArchivesPage(int pn, long mid, long seasonId) {
        return getSeasonArchives(pn, mid, seasonId);
    }

    // ---------------------------------------------------------------- feeds

    /** A page of the following feed: type "all", "video", "draw", "article". */
    public static JSONObject getDynamicFeed(String type, String offset, String features) {
        return getData(API + "x/polymer/web-dynamic/v1/feed/all?type=" + urlEncode(type) + "&offset="
                + urlEncode(offset == null ? "" : offset) + "&features=" + urlEncode(features), true);
    }

    // ---------------------------------------------------------------- series (PGC)

    /**
     * The series index: one filtered, sorted page. Numeric filters of -1 and empty text filters are
     * left out, and so is a sort order of -1.
     */
    public static JSONObject getPgcSeasonIndex(int seasonType, int page, int sortOrder, int styleId, String area,
            String year, String releaseDate, String seasonStatus, int producerId, int isFinish,
            int spokenLangType) {
        StringBuilder url = new StringBuilder(API + "pgc/season/index/result?st=" + seasonType + "&season_type="
                + seasonType + "&page=" + page + "&pagesize=20&sort=0&type=1");
        if (sortOrder >= 0) url.append("&order=").append(sortOrder);
        if (styleId >= 0) url.append("&style_id=").append(styleId);
        appendIf(url, "area", area);
        appendIf(url, "year", year);
        appendIf(url, "release_date", releaseDate);
        appendIf(url, "season_status", seasonStatus);
        if (producerId >= 0) url.append("&producer_id=").append(producerId);
        if (isFinish >= 0) url.append("&is_finish=").append(isFinish);
        if (spokenLangType >= 0) url.append("&spoken_language_type=").append(spokenLangType);
        return getData(url.toString(), true);
    }

    /** The series index with no filters. */
    public static JSONObject getPgcSeasonIndex(int seasonType, int page, int sortOrder) {
        return getPgcSeasonIndex(seasonType, page, sortOrder, -1, null, null, null, null, -1, -1, -1);
    }

    static void appendIf(StringBuilder url, String key, String value) {
        if (value != null && value.length() > 0) url.append('&').append(key).append('=').append(urlEncode(value));
    }

    /** A page of followed series: type 1 anime, 2 films/TV. */
    public static JSONObject getPgcFollowList(int type, int pn, int ps) {
        return getData(API + "x/space/bangumi/follow/list?type=" + type + "&vmid=" + AccountStore.getActiveAccountId()
                + "&pn=" + pn + "&ps=" + ps, true);
    }

    // ---------------------------------------------------------------- live

    /** A page of recommended live rooms ({@code list}); area 0 for all. */
    public static JSONObject getRecommendedLive(int page, int ps, int areaId, int mask) {
        return getData(LIVE_API + "xlive/web-interface/v1/second/getList?platform=web&parent_area_id=" + areaId
                + "&area_id=0&page=" + page + "&page_size=" + ps, false);
    }

    /** A page of live rooms of followed users ({@code list}). */
    public static JSONObject getFollowedLive(int page, int ps) {
        return getData(LIVE_API + "xlive/web-ucenter/user/following?page=" + page + "&page_size=" + ps, true);
    }

    /** Stream URLs (FLV and HLS) of a room at quality {@code qn}; {@code audioOnly} is not sent, so audio-only playback asks for the same streams. */
    public static JSONObject getLivePlayUrl(long roomId, int qn, boolean audioOnly) {
        return getData(LIVE_API + "xlive/web-room/v2/index/getRoomPlayInfo?room_id=" + roomId
                + "&protocol=0,1&format=0,1,2&codec=0,1&qn=" + qn + "&platform=web&ptype=8", true);
    }

    /** Danmaku server config (token and host list) of a room. */
    public static JSONObject getLiveDanmakuConf(long roomId) {
        return getData(LIVE_API + "xlive/web-room/v1/index/getDanmuInfo?id=" + roomId + "&type=0", true);
    }

    /** Members of a room's interaction (co-streaming / PK) session. */
    public static LiveInteractInfo getInteractFromRoom(long roomId) {
        JSONObject data = getData(LIVE_API + "xlive/web-room/v1/index/getInfoByRoom?room_id=" + roomId, false);
        if (data == null) return null;
        JSONObject multi = data.optJSONObject("multi_voice");
        ArrayList members = new ArrayList();
        JSONArray list = multi != null ? multi.optJSONArray("user_list") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject u = list.optJSONObject(i);
            if (u == null) continue;
            members.add(new LiveMember(u.optLong("uid"), u.optInt("room_id"), u.optString("uname", ""),
                    withHttpsScheme(u.optString("face", "")), u.optString("uname", ""), u.optInt("pos", i),
                    u.optInt("role", 0) == 1, u.optInt("score", 0), u.optInt("rank", 0)));
        }
        JSONObject battle = data.optJSONObject("battle_info");
        long pkStart = battle != null ? battle.optLong("pk_start_time", 0) : 0;
        PkPeriod pk = pkStart > 0 ? new PkPeriod(pkStart, battle.optLong("pk_end_time", 0)) : null;
        return new LiveInteractInfo(members, pk);
    }

    // ---------------------------------------------------------------- messages

    /** Unread counts of the message centre (reply, at, like, sys_msg, up). */
    public static JSONObject getMsgUnread() {
        return getData(API + "x/msgfeed/unread?build=0&mobi_app=web", true);
    }

    /** A page of a message feed (reply/at/like) continued from id and time. */
    public static JSONObject getMsgFeed(String url, long id, long time, String timeParam) {
        String q = (id > 0 ? "id=" + id + "&" + timeParam + "=" + time + "&" : "") + "platform=web&build=0&mobi_app=web";
        return getData(url + "?" + q, true);
    }

    /** Private-message sessions or messages from the message host; {@code kind} tags the log. */
    public static JSONObject getPrivateMessages(String url, Map params, String kind) {
        JSONObject data = getData(url + "?" + query(params), true);
        if (data == null) Log.w("BilibiliApi", "getPrivateMessages " + kind + " failed: " + lastError);
        return data;
    }

    // ---------------------------------------------------------------- search

    /** One page of search results of a type (video, live, article, bili_user ...). */
    public static JSONObject searchByType2(String type, String keyword, int page, int ps, String order, Map extra) {
        LinkedHashMap p = new LinkedHashMap();
        p.put("search_type", type);
        p.put("keyword", keyword);
        p.put("page", String.valueOf(page));
        p.put("page_size", String.valueOf(ps));
        if (order != null && order.length() > 0) p.put("order", order);
        if (extra != null) p.putAll(extra);
        return getWbi("x/web-interface/wbi/search/type", p, true);
    }
}
