/*
 * Turns a page of feed JSON into a list of DynamicTimelineItem values. parse walks data.items and
 * hands each object to parseItem. parseItem reads the author, text, stats and comment ids, with
 * defaults for missing parts, and calls parseContent once for the post and once more for a
 * forwarded original. parseContent picks the content kind from major.type. Every method is static
 * and no state is shared, so calls can come in any order. Missing fields never throw: the helpers
 * turn absent or malformed numbers into 0.
 */
package app.core;

import android.content.Context;

import com.elvetix.bt.UpSpaceActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a page of a user's feed posts (x/polymer/web-dynamic/v1/feed/space, "items") into the
 * timeline entries the user space's feed tab shows. The fields are read where the main feed
 * (DynamicFeedView) reads them: module_author, module_dynamic (desc, major), module_stat and basic.
 * A post without an author block takes the space owner's name, face and mid.
 */
public final class DynamicsParser {
    /**
     * Private, so the class is used only through its static methods.
     */
    private DynamicsParser() {
    }

    /** The entries of data.items in order; an empty list for null data or a missing array. */
    public static List parse(Context context, JSONObject data, String ownerName, String ownerFace, long ownerMid) {
        ArrayList result = new ArrayList();
        // Null data or a missing "items" array both give the empty list, so callers never get
        // null.
        JSONArray items = data != null ? data.optJSONArray("items") : null;
        if (items == null) {
            return result;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the result can be shorter than the
            // array.
            if (item == null) {
                continue;
            }
            result.add(parseItem(item, ownerName, ownerFace, ownerMid));
        }
        return result;
    }

    /** One post; a forwarded post carries the original's author and content too. */
    public static DynamicTimelineItem parseItem(JSONObject item, String ownerName, String ownerFace, long ownerMid) {
        JSONObject modules = item.optJSONObject("modules");
        JSONObject author = modules != null ? modules.optJSONObject("module_author") : null;
        JSONObject dynamic = modules != null ? modules.optJSONObject("module_dynamic") : null;
        JSONObject stat = modules != null ? modules.optJSONObject("module_stat") : null;
        JSONObject basic = item.optJSONObject("basic");
        String itemId = item.optString("id_str", "");
        String type = item.optString("type", "");
        // With an author block, name and face fall back to the owner's values only when the key
        // itself is missing; a present but empty string is kept.
        String name = author != null ? author.optString("name", ownerName) : ownerName;
        String face = author != null ? author.optString("face", ownerFace) : ownerFace;
        long mid = author != null ? author.optLong("mid", ownerMid) : ownerMid;
        long pubTs = author != null ? author.optLong("pub_ts", 0L) : 0L;
        String pubTime = author != null ? author.optString("pub_time", "") : "";
        JSONObject desc = dynamic != null ? dynamic.optJSONObject("desc") : null;
        String text = desc != null ? desc.optString("text", "") : "";
        // The comment id is read as a string and parsed; a missing basic block or a non-numeric
        // value gives 0 through parseLong.
        long commentOid = parseLong(basic != null ? basic.optString("comment_id_str", "0") : "0");
        int commentType = basic != null ? basic.optInt("comment_type", 0) : 0;
        DynamicContent content = parseContent(item, itemId, text, commentOid, commentType);
        // When the post's own desc text is empty, the content's desc takes its place for every
        // kind except video and article. For example, an opus with empty desc.text and summary
        // "hi" ends up with text "hi".
        if (text.isEmpty() && content != null && content.kind != DynamicType.VIDEO && content.kind != DynamicType.ARTICLE) {
            text = content.desc;
        }
        // originalAuthor stays null when there is no "orig" block, but becomes "" when "orig"
        // exists without an author name.
        String originalAuthor = null;
        DynamicContent original = null;
        JSONObject orig = item.optJSONObject("orig");
        if (orig != null) {
            JSONObject origModules = orig.optJSONObject("modules");
            JSONObject origAuthor = origModules != null ? origModules.optJSONObject("module_author") : null;
            JSONObject origDynamic = origModules != null ? origModules.optJSONObject("module_dynamic") : null;
            JSONObject origDesc = origDynamic != null ? origDynamic.optJSONObject("desc") : null;
            JSONObject origBasic = orig.optJSONObject("basic");
            originalAuthor = origAuthor != null ? origAuthor.optString("name", "") : "";
            // The forwarded original goes through the same parseContent rules, using its own id,
            // desc text and comment ids.
            original = parseContent(orig, orig.optString("id_str", ""), origDesc != null ? origDesc.optString("text", "") : "",
                    parseLong(origBasic != null ? origBasic.optString("comment_id_str", "0") : "0"),
                    origBasic != null ? origBasic.optInt("comment_type", 0) : 0);
        }
        // Each count is 0 when module_stat or its sub-block is missing.
        long forwards = count(stat, "forward");
        long comments = count(stat, "comment");
        long likes = count(stat, "like");
        JSONObject major = dynamic != null ? dynamic.optJSONObject("major") : null;
        // charge is true only for a blocked major type; other kinds leave it false.
        boolean charge = major != null && "MAJOR_TYPE_BLOCKED".equals(major.optString("type"));
        return new DynamicTimelineItem(itemId, type, name, UpSpaceActivity.normalizeCoverUrl(face), mid, pubTs, pubTime, "",
                text, content, originalAuthor, original, forwards, comments, likes, commentOid, commentType, charge);
    }

    /**
     * The post's main content by its major block: a video (archive or collection entry), images
     * (draw, or opus with pictures), text (opus without pictures, or no major block), an article,
     * a members-only post (blocked) or another kind the TV cannot open.
     */
    public static DynamicContent parseContent(JSONObject item, String dynamicId, String text, long commentOid, int commentType) {
        JSONObject modules = item.optJSONObject("modules");
        JSONObject dynamic = modules != null ? modules.optJSONObject("module_dynamic") : null;
        JSONObject major = dynamic != null ? dynamic.optJSONObject("major") : null;
        if (major == null) {
            // A post with no major block is plain text, carrying the passed text and zero counts.
            return new DynamicContent(DynamicType.WORD, "", text, "", "", 0L, 0, 0L, 0L, 0L, dynamicId, null, 0, 0,
                    commentOid, commentType, "", 0x830);
        }
        String majorType = major.optString("type", "");
        // Archive and collection posts share one path.
        if ("MAJOR_TYPE_ARCHIVE".equals(majorType) || "MAJOR_TYPE_UGC_SEASON".equals(majorType)) {
            JSONObject archive = major.optJSONObject("archive");
            if (archive == null) {
                // Falls back to the "ugc_season" key; if neither object exists, the post becomes
                // OTHER.
                archive = major.optJSONObject("ugc_season");
            }
            if (archive == null) {
                return other(dynamicId, text, commentOid, commentType);
            }
            JSONObject stat = archive.optJSONObject("stat");
            // aid is first parsed from its string form. If that gives 0 (for example when the key
            // is missing and optString returns ""), optLong is tried, and it also returns 0 when
            // aid is absent.
            long aid = parseLong(archive.optString("aid", ""));
            if (aid == 0L) {
                aid = archive.optLong("aid", 0L);
            }
            return new DynamicContent(DynamicType.VIDEO, archive.optString("title", ""), archive.optString("desc", ""),
                    UpSpaceActivity.normalizeCoverUrl(archive.optString("cover", "")), archive.optString("bvid", ""), aid,
                    parseDuration(archive.optString("duration_text", "")),
                    Preconditions.parseCount(stat != null ? stat.optString("play", "0") : "0"),
                    Preconditions.parseCount(stat != null ? stat.optString("danmaku", "0") : "0"), 0L, dynamicId,
                    null, 0, 0, commentOid, commentType, archive.optString("jump_url", ""), 0x800);
        }
        if ("MAJOR_TYPE_DRAW".equals(majorType) || "MAJOR_TYPE_OPUS".equals(majorType)) {
            // Draw posts read the "draw" block, its "items" array and each "src"; opus posts read
            // "opus", "pics" and "url".
            boolean draw = "MAJOR_TYPE_DRAW".equals(majorType);
            JSONObject block = major.optJSONObject(draw ? "draw" : "opus");
            if (block == null) {
                return other(dynamicId, text, commentOid, commentType);
            }
            JSONArray pics = block.optJSONArray(draw ? "items" : "pics");
            ArrayList images = new ArrayList();
            int width = 0;
            int height = 0;
            if (pics != null) {
                for (int i = 0; i < pics.length(); i++) {
                    JSONObject pic = pics.optJSONObject(i);
                    if (pic == null) {
                        continue;
                    }
                    String url = UpSpaceActivity.normalizeCoverUrl(pic.optString(draw ? "src" : "url", ""));
                    // Empty urls are left out of images. Width and height still come from the
                    // object at index 0, so if that entry is not an object they stay 0.
                    if (url.length() > 0) {
                        images.add(url);
                    }
                    if (i == 0) {
                        width = pic.optInt("width", 0);
                        height = pic.optInt("height", 0);
                    }
                }
            }
            JSONObject summary = draw ? null : block.optJSONObject("summary");
            // Opus posts use the summary text when a summary exists; draw posts always keep the
            // passed text.
            String body = summary != null ? summary.optString("text", "") : text;
            // With no usable image the kind is WORD, so a picture-less opus shows as text.
            DynamicType kind = images.isEmpty() ? DynamicType.WORD : DynamicType.DRAW;
            return new DynamicContent(kind, block.optString("title", ""), body, images.isEmpty() ? "" : (String) images.get(0),
                    "", 0L, 0, 0L, 0L, 0L, dynamicId, images, width, height, commentOid, commentType,
                    block.optString("jump_url", ""), 0);
        }
        if ("MAJOR_TYPE_ARTICLE".equals(majorType)) {
            JSONObject article = major.optJSONObject("article");
            if (article == null) {
                return other(dynamicId, text, commentOid, commentType);
            }
            JSONArray covers = article.optJSONArray("covers");
            // Only the first cover is used; a missing or empty covers array gives "".
            String cover = covers != null && covers.length() > 0 ? UpSpaceActivity.normalizeCoverUrl(covers.optString(0, "")) : "";
            long articleId = article.optLong("id", 0L);
            // The article id serves both as the article id and as the comment oid, with comment
            // type 12, so basic's comment id and type are ignored here.
            return new DynamicContent(DynamicType.ARTICLE, article.optString("title", ""), article.optString("desc", ""), cover,
                    "", 0L, 0, 0L, 0L, articleId, dynamicId, null, 0, 0, articleId, 12, article.optString("jump_url", ""), 0x800);
        }
        if ("MAJOR_TYPE_BLOCKED".equals(majorType)) {
            // Blocked posts become LOCKED and keep only the passed text and the comment ids.
            return new DynamicContent(DynamicType.LOCKED, "", text, "", "", 0L, 0, 0L, 0L, 0L, dynamicId, null, 0, 0,
                    commentOid, commentType, "", 0x10838);
        }
        // Any major type not matched above, including an empty one, becomes OTHER.
        return other(dynamicId, text, commentOid, commentType);
    }

    /**
     * The shared fallback for unknown types and for major blocks whose inner object is missing.
     */
    private static DynamicContent other(String dynamicId, String text, long commentOid, int commentType) {
        return new DynamicContent(DynamicType.OTHER, "", text, "", "", 0L, 0, 0L, 0L, 0L, dynamicId, null, 0, 0, commentOid,
                commentType, "", 0x10838);
    }

    /**
     * Reads stat.<key>.count, giving 0 when either level is missing.
     */
    private static long count(JSONObject stat, String key) {
        JSONObject block = stat != null ? stat.optJSONObject(key) : null;
        return block != null ? block.optLong("count", 0L) : 0L;
    }

    /**
     * Returns 0 for input that Long.parseLong rejects, such as "", so callers need no try block.
     */
    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** "12:34" is 754 seconds and "1:02:03" 3723; any other shape is 0. */
    private static int parseDuration(String text) {
        // An empty string splits into one part, so it returns 0 at the length check.
        String[] parts = text.split(":");
        int seconds = 0;
        if (parts.length < 2 || parts.length > 3) {
            return 0;
        }
        for (String part : parts) {
            int value;
            try {
                // Parts are trimmed before parsing, so " 5" is read as 5.
                value = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                // A non-numeric part counts as 0 without rejecting the rest; "1:xx" gives 60.
                value = 0;
            }
            // Each step is Horner's rule in base 60. For "1:02:03": 1, then 1*60+2=62, then
            // 62*60+3=3723.
            seconds = seconds * 60 + value;
        }
        return seconds;
    }
}
