/*
 * Turns server JSON into VideoItem, BadgeInfo and MourningConfig values, and formats counts and
 * times through a context set to the app language. It also builds small Android views scaled to
 * the screen width, and parses bit-level media data: FLAC frame headers, MPEG-TS clock references
 * and SEI caption payloads. Detached okio segments are pooled in static fields under the class
 * lock: recycleSegment pushes onto poolHead and obtainNode pops from it. flush caches reflective
 * handles, and getString caches a localized Context in AppContextHolder. Instances are metadata
 * decoders: decode checks the input buffer's layout before handing it to the subclass's
 * parseSection.
 */
package app.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.elvetix.bt.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for parsing, formatting, the segment pool and media bit parsing, plus a
 * metadata decoder base: decode checks the buffer, subclasses implement parseSection.
 */
public abstract class Preconditions {
    /**
     * Head of a singly linked free list of recycled segments, chained through segment.next. It is
     * read and written only inside synchronized (Preconditions.class) blocks in recycleSegment and
     * obtainNode.
     */
    public static okio.Segment poolHead;
    /**
     * Bytes held by the pool, counted as 8192 per segment. recycleSegment never lets it pass
     * 65536, so the pool keeps at most eight segments.
     */
    public static long poolSize;
    /**
     * Filled by flush; flush skips the lookup only when this and the two method handles below are
     * all non-null.
     */
    public static Constructor builderConstructor;
    public static Method setRotationMethod;
    public static Method buildMethod;
    /**
     * A plain android.util.LruCache without an overridden sizeOf counts each entry as 1, so this
     * holds at most 16 entries.
     */
    public static final android.util.LruCache cache = new android.util.LruCache(16);
    public static final Object lock = new Object();
    public static final byte[] PROFILE_VERSION_V5 = {48, 49, 53, 0};
    public static final byte[] PROFILE_VERSION_V4 = {48, 49, 48, 0};
    public static final byte[] PROFILE_VERSION_V3 = {48, 48, 57, 0};
    public static final byte[] PROFILE_VERSION_V2 = {48, 48, 53, 0};
    public static final byte[] PROFILE_VERSION_V1 = {48, 48, 49, 0};
    public static final byte[] METADATA_VERSION_V1 = {48, 48, 49, 0};
    public static final byte[] METADATA_VERSION_V2 = {48, 48, 50, 0};

    /**
     * Scales by ten thousand or one hundred million and keeps one decimal in the default locale.
     * So 12345 gives "1.2万", 99999 rounds up to "10.0万" and 150000000 gives "1.5亿"; anything below
     * 10000, negatives included, prints as plain digits.
     */
    public static String formatCount(long count) {
        if (count >= 100000000) return String.format("%.1f亿", count / 100000000.0);
        if (count >= 10000) return String.format("%.1f万", count / 10000.0);
        return String.valueOf(count);
    }

    public static String formatDate(long timestamp) {
        // The timestamp is in seconds; zero or a negative value yields an empty string instead of
        // a date.
        if (timestamp <= 0) return "";
        try {
            Calendar cal = Calendar.getInstance();
            // Seconds are scaled to the milliseconds Calendar expects, and the date is read in the
            // device's default time zone, e.g. as yyyy-MM-dd with zero padding.
            cal.setTimeInMillis(timestamp * 1000);
            return String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        } catch (Exception e) {
            return "";
        }
    }

    /** 格式化为相对时间：刚刚/xx分钟前/xx小时前/昨天 xx:xx/前天 xx:xx/xx天前/同年日期/异年日期 */
    public static String formatRelativeTime(long timestamp) {
        // Takes seconds; zero means "no time" and returns an empty string, while negative values
        // still go through the full calculation.
        if (timestamp == 0) return "";
        // "Now" comes from ServerClock rather than the device clock, so a wrong device time does
        // not shift the relative labels.
        long nowMs = ServerClock.currentServerTimeMillis();
        long nowSec = nowMs / 1000;
        long diffSec = nowSec - timestamp;
        java.util.Calendar nowCal = java.util.Calendar.getInstance();
        nowCal.setTimeInMillis(nowMs);
        java.util.Calendar dateCal = java.util.Calendar.getInstance();
        dateCal.setTimeInMillis(timestamp * 1000);
        // One calendar is reused to find local midnight, first of the target day and then of
        // today. Their difference counts calendar days, not 24-hour spans, so a time 20 minutes
        // before midnight, viewed 10 minutes after midnight, is already daysDiff 1 ("yesterday").
        java.util.Calendar todayCal = java.util.Calendar.getInstance();
        todayCal.setTimeInMillis(timestamp * 1000);
        todayCal.set(java.util.Calendar.HOUR_OF_DAY, 0); todayCal.set(java.util.Calendar.MINUTE, 0);
        todayCal.set(java.util.Calendar.SECOND, 0); todayCal.set(java.util.Calendar.MILLISECOND, 0);
        long dateDayStart = todayCal.getTimeInMillis();
        todayCal.setTimeInMillis(nowMs);
        todayCal.set(java.util.Calendar.HOUR_OF_DAY, 0); todayCal.set(java.util.Calendar.MINUTE, 0);
        todayCal.set(java.util.Calendar.SECOND, 0); todayCal.set(java.util.Calendar.MILLISECOND, 0);
        long todayDayStart = todayCal.getTimeInMillis();
        // Integer division truncates, so a day shortened or lengthened by a daylight-saving shift
        // still counts as one whole day between the two midnights.
        int daysDiff = (int) ((todayDayStart - dateDayStart) / 86400000);
        String hhmm = String.format("%02d:%02d", dateCal.get(java.util.Calendar.HOUR_OF_DAY), dateCal.get(java.util.Calendar.MINUTE));
        // Same-day entries use elapsed seconds: 45 gives "just now", 90 gives 1 minute, 7200 gives
        // 2 hours. A timestamp slightly ahead of server time gives a negative diffSec and also
        // lands on "just now".
        if (daysDiff == 0) {
            if (diffSec <= 60) return getString(R.string.common_time_just_now);
            if (diffSec <= 3600) return getString(R.string.common_time_minutes_ago, diffSec / 60);
            return getString(R.string.common_time_hours_ago, diffSec / 3600);
        }
        // For yesterday and the day before, the label carries the target's local hh:mm rather than
        // a count.
        if (daysDiff == 1) return getString(R.string.common_time_yesterday, hhmm);
        if (daysDiff == 2) return getString(R.string.common_time_day_before_yesterday, hhmm);
        // Gaps of 3 to 6 calendar days print a day count. Seven or more, or a negative gap (a
        // later calendar day than now), fall through to an absolute month/day, with the year only
        // when it differs from the current year.
        if (daysDiff >= 3 && daysDiff < 7) return getString(R.string.common_time_days_ago, daysDiff);
        int dateYear = dateCal.get(java.util.Calendar.YEAR);
        int month = dateCal.get(java.util.Calendar.MONTH) + 1;
        int day = dateCal.get(java.util.Calendar.DAY_OF_MONTH);
        if (dateYear == nowCal.get(java.util.Calendar.YEAR)) return getString(R.string.common_time_date_same_year, month, day);
        return getString(R.string.common_time_date_diff_year, dateYear, month, day);
    }

    /** 按应用语言取字符串，本地化 Context 懒加载后缓存 */
    private static String getString(int resId, Object... args) {
        // The localized context is built once from the application context through LocaleUtils2
        // and reused for as long as AppContextHolder.localContext stays non-null.
        Context ctx = AppContextHolder.localContext;
        if (ctx == null) {
            ctx = LocaleUtils2.wrapContext(AppContextHolder.appContext);
            AppContextHolder.localContext = ctx;
        }
        // With no arguments the resource text is returned without formatting. Only calls with
        // arguments go through DrawableUtils.formatResource with the argument count.
        if (args.length == 0) return ctx.getString(resId);
        return DrawableUtils.formatResource(args, args.length, ctx, resId, "getString(...)");
    }

    /** 大端序读取前 4 字节为 int */
    public static int intFromBytes(byte[] bytes) {
        // Only the first four bytes are read; longer arrays are accepted, and shorter ones throw
        // IllegalArgumentException with both lengths in the message.
        if (bytes.length < 4) {
            throw new IllegalArgumentException(ViewUtils.lenientFormat("array too small: %s < %s", bytes.length, 4));
        }
        // Big-endian assembly. bytes[0] needs no mask because shifting it by 24 pushes its
        // sign-extension bits out of the int. For example {0x12,0x34,0x56,0x78} gives 0x12345678,
        // and {0xFF,0,0,1} gives -16777215.
        return bytes[3] & 0xff | (bytes[0] << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8);
    }

    /** 解析历史记录 item */
    public static VideoItem parseHistoryItem(JSONObject item) {
        // The history object may be absent; bvid, cid, oid and epid then default to empty or 0 in
        // the constructor call below.
        JSONObject hist = item.optJSONObject("history");
        String cover = item.optString("cover", "");
        // The cover falls back to "pic" when "cover" is missing or empty; both go through toHttps
        // below.
        if (cover.isEmpty()) cover = item.optString("pic", "");
        // 番剧记录 PGC 进度 (season_id + episode_id)
        String business = hist != null ? hist.optString("business", "") : "";
        boolean isPgc = business.equals("pgc");
        long kidVal = item.optLong("kid", 0);
        // As a side effect, pgc entries record the last-watched episode and progress through
        // AppPrefs. This happens only when kid and epid are both positive, so pgc entries missing
        // either id are still parsed but not recorded.
        if (isPgc) {
            long epidVal = hist != null ? hist.optLong("epid", 0) : 0;
            int tnVal = item.optInt("progress", 0);
            if (kidVal > 0 && epidVal > 0) AppPrefs.savePgcLastEpisode(tnVal, kidVal, epidVal);
        }
        // Positional constructor arguments. oid falls back to kid only when history exists but
        // lacks oid. show_title is kept only for pgc entries, and the badge text passes through
        // sanitizeBadge.
        return new VideoItem(
            hist != null ? hist.optString("bvid", "") : "",
            item.optString("title", ""),
            toHttps(cover),
            item.optString("author_name", ""), toHttps(item.optString("author_face", "")),
            item.optLong("author_mid", 0), 0L, 0L, item.optInt("duration", 0), 0L,
            hist != null ? hist.optLong("cid", 0) : 0L,
            hist != null ? hist.optLong("oid", item.optLong("kid", 0)) : 0L,
            sanitizeBadge(item.optString("badge", "")), null, null, null, null, null, 0L, 0, 0, 0, null, null,
            item.optInt("progress", 0), item.optLong("view_at", 0),
            hist != null ? hist.optLong("epid", 0) : 0L, false,
            isPgc, 0L, null, null, isPgc ? item.optString("show_title", "") : "", false, null, 0, null, business, kidVal, null,
            0, 0L, 0, null, null, null, null, false, false, false, 0, -385884160, 4194206);
    }

    /** 解析置灰配置 */
    public static MourningConfig parseGrayscaleConfig(JSONObject json) {
        // version and force_grayscale default to 0 and false when absent.
        int version = json.optInt("version", 0);
        boolean forceGrayscale = json.optBoolean("force_grayscale", false);
        // Either bound may come back null when blank or unparsable, as parseDate returns null in
        // both cases.
        Date startAt = parseDate(json.optString("start_at", ""));
        Date endAt = parseDate(json.optString("end_at", ""));
        List fixedPeriods = parsePeriods(json.optJSONArray("fixed_periods"));
        JSONArray datesArr = json.optJSONArray("fixed_dates");
        Iterable fixedDates;
        // An absent fixed_dates array yields an empty list. Otherwise each string becomes a
        // whole-day period, and invalid strings are silently skipped.
        if (datesArr == null) {
            fixedDates = EmptyList.INSTANCE;
        } else {
            IntRange range = UtilsKt.until(0, datesArr.length());
            ArrayList dates = new ArrayList<>();
            Iterator iterator = range.iterator();
            while (((IntIterator) iterator).hasNext) {
                // Each entry is trimmed first; empty entries leave period null and are dropped.
                String raw = StringUtils2.trim(datesArr.optString(((IntIterator) iterator).nextInt(), "")).toString();
                MourningPeriod period = null;
                if (raw.length() != 0) {
                    // Splits on "-" and requires exactly three parts, so a value with a time
                    // suffix or an extra dash is dropped.
                    List parts = StringUtils2.split(raw, new String[]{"-"}, 6);
                    if (parts.size() == 3) {
                        Integer year = NumberParsing.toIntOrNull((String) parts.get(0));
                        Integer month = NumberParsing.toIntOrNull((String) parts.get(1));
                        Integer day = NumberParsing.toIntOrNull((String) parts.get(2));
                        // If any part is not an integer, the entry is dropped. Values are not
                        // range-checked, and the legacy Date constructor rolls out-of-range parts
                        // over, e.g. month 13 becomes the first month of the next year.
                        if (year != null && month != null && day != null) {
                            // 整天：00:00:00 至 23:59:59
                            int y = year - 1900;
                            int m = month - 1;
                            Date dayStart = new Date(y, m, day, 0, 0, 0);
                            Date dayEnd = new Date(y, m, day, 23, 59, 59);
                            period = new MourningPeriod(dayStart, dayEnd);
                        }
                    }
                }
                if (period != null) {
                    dates.add(period);
                }
            }
            fixedDates = dates;
        }
        // The combined fixed list keeps fixed_periods first and the whole-day dates after them.
        // custom_periods stays a separate list.
        ArrayList allFixed = CollectionUtils.plus(fixedPeriods, fixedDates);
        List customPeriods = parsePeriods(json.optJSONArray("custom_periods"));
        return new MourningConfig(version, forceGrayscale, startAt, endAt, allFixed, customPeriods);
    }

    public static VideoItem parseDynamicVideo(JSONObject item) {
        // dynamicImages becomes a list of strings with empty entries removed; an absent array
        // gives an empty list.
        JSONArray imgsArr = item.optJSONArray("dynamicImages");
        List dynImages;
        if (imgsArr != null) {
            IntRange range = UtilsKt.until(0, imgsArr.length());
            // The list is presized to the element count from the range, with 10 as the fallback
            // size.
            ArrayList all = new ArrayList<>(CollectionUtils.sizeOrDefault(range, 10));
            Iterator iterator = range.iterator();
            while (((IntIterator) iterator).hasNext) {
                all.add(imgsArr.optString(((IntIterator) iterator).nextInt(), ""));
            }
            ArrayList nonEmpty = new ArrayList<>();
            for (Object o : all) {
                if (((String) o).length() > 0) {
                    nonEmpty.add(o);
                }
            }
            dynImages = nonEmpty;
        } else {
            dynImages = EmptyList.INSTANCE;
        }
        // Fields are read under camelCase keys and passed almost one to one. Unlike the other card
        // parsers here, pic and ownerFace are not run through toHttps.
        return new VideoItem(
            item.optString("bvid", ""), item.optString("title", ""),
            item.optString("pic", ""),
            item.optString("ownerName", ""), item.optString("ownerFace", ""),
            item.optLong("ownerMid", 0), item.optLong("view", 0), item.optLong("danmaku", 0),
            item.optInt("duration", 0), item.optLong("pubdate", 0),
            item.optLong("cid", 0), item.optLong("aid", 0),
            item.optString("badge", ""), null, null, null,
            item.optString("dynamicDesc", ""), dynImages,
            item.optLong("dynamicCommentOid", 0), item.optInt("dynamicCommentType", 0),
            item.optInt("dynamicImageWidth", 0), item.optInt("dynamicImageHeight", 0),
            item.optString("dynamicEmoteMap", ""),
            item.optString("dynamicForwardVideoTitle", ""),
            item.optInt("progress", 0), item.optLong("viewAt", 0), item.optLong("epId", 0), false, item.optBoolean("isPgc", false), item.optLong("mediaId", 0), null, null, item.optString("pgcShowTitle", ""),
            item.optBoolean("isLive", false), item.optString("liveTag", ""),
            item.optInt("badgeColor", 0), item.optString("badgeIcon", ""),
            item.optString("historyBusiness", ""),
            item.optLong("historyKid", 0), item.optString("cornerLabel", ""),
            0, 0L, 0, null, null, null, null, false, false, false, 0, -939466752, 4194048);
    }

    /** 解析直播卡片数据 */
    public static VideoItem parseLiveCard(JSONObject item) {
        JSONObject hist = item.optJSONObject("history");
        // Same cover fallback as the history parser: "pic" is used when "cover" is empty.
        String cover = item.optString("cover", "");
        if (cover.isEmpty()) cover = item.optString("pic", "");
        int liveStatus = item.optInt("live_status", 0);
        // The room id is the history oid as a string, "0" when history or oid is missing.
        String roomId = String.valueOf(hist != null ? hist.optLong("oid", 0) : 0L);
        // live_status 1 shows "LIVE"; any other status gets the fixed alternate label. The history
        // business defaults to "live" both when history is absent and when it lacks the key.
        return new VideoItem(
            roomId, item.optString("title", ""), toHttps(cover),
            item.optString("author_name", ""), toHttps(item.optString("author_face", "")),
            item.optLong("author_mid", 0), 0L, 0L, 0, 0L, 0L, 0L,
            liveStatus == 1 ? "LIVE" : "\u672a\u5f00\u64ad", null, null, null, null, null, 0L, 0, 0, 0, null, null,
            0, item.optLong("view_at", 0), 0L, false,
            false, 0L, null, null, null, true,
            item.optString("tag_name", ""), 0, null, hist != null ? hist.optString("business", "live") : "live", 0L, null,
            0, 0L, 0, null, null, null, null, false, false, false, 0, -33559552, 4194265);
    }

    /** 解析创作卡片 */
    public static VideoItem parseCreationCard(JSONObject item) {
        long vAid = item.optLong("creation_aid", 0);
        String vBvid = item.optString("creation_bvid", "");
        long vCid = item.optLong("creation_first_cid", 0);
        String vCover = item.optString("creation_cover", "");
        // getLong is used because the play count may arrive as a number or as a numeric string.
        long vPlay = getLong(item.opt("creation_play"));
        int vDuration = item.optInt("creation_duration", 0);
        String vTitle = item.optString("creation_title", "");
        // The first arc_list entry is used only when there is neither an aid nor a bvid. If that
        // array or its first object is missing, the zero and empty creation values stay.
        if (vAid == 0 && vBvid.isEmpty()) {
            JSONArray arcList = item.optJSONArray("arc_list");
            JSONObject arc0 = arcList != null ? arcList.optJSONObject(0) : null;
            if (arc0 != null) {
                vAid = arc0.optLong("aid", 0);
                vBvid = arc0.optString("bvid", "");
                vCid = arc0.optLong("first_cid", 0);
                vCover = arc0.optString("cover", "");
                vPlay = getLong(arc0.opt("play"));
                vTitle = arc0.optString("title", vTitle);
                // The arc entry carries no duration here, so it is reset to 0; the title keeps
                // creation_title when the arc has no title.
                vDuration = 0;
            }
        }
        // mv_cover is the last resort for the cover, checked after the arc fallback.
        if (vCover.isEmpty()) vCover = item.optString("mv_cover", "");
        String musicTitle = item.optString("music_title", "");
        String singerStr = item.optString("singer", "");
        // Singer and music title are joined with " · " when both exist. With only a music title
        // that title is used, with only a singer the singer stays, and with neither the result is
        // empty.
        if (!singerStr.isEmpty() && !musicTitle.isEmpty()) {
            singerStr = DrawableUtils.concat(singerStr, " \u00b7 ", musicTitle);
        } else if (singerStr.isEmpty()) {
            singerStr = musicTitle;
        }
        return new VideoItem(
            vBvid,
            vTitle.isEmpty() ? musicTitle : vTitle,
            toHttps(vCover), singerStr, "",
            item.optLong("creation_up", 0), vPlay, 0L, vDuration, 0L, vCid, vAid,
            null, null, null, null, null, null, 0L, 0, 0, 0, null, null,
            0, 0L, 0L, false,
            false, 0L, null, null, null, false, null,
            0, null, null, 0L, null,
            0, 0L, 0, null, null, null, null, false, false, false, 0, -4096, 4194303);
    }

    /** 解析视频卡片数据 */
    public static VideoItem parseVideoCard(JSONObject item) {
        JSONObject owner = item.optJSONObject("owner");
        // The uploader may sit under "owner" or "author"; with neither, name, face and mid default
        // to empty or 0.
        if (owner == null) owner = item.optJSONObject("author");
        JSONObject stat = item.optJSONObject("stat");
        String pic = item.optString("pic", "");
        if (pic.isEmpty()) pic = item.optString("cover", "");
        // parseBadge is tried first. Otherwise a badge with color 0 and no icon is built from the
        // sanitized raw "badge" string, so badge is never null below.
        BadgeInfo badge = parseBadge(item);
        if (badge == null) {
            String rawBadge = item.optString("badge", "");
            String cleanBadge = sanitizeBadge(rawBadge);
            badge = new BadgeInfo(0, cleanBadge, "");
        }
        boolean isVertical = false;
        // Vertical is decided only when width and height are both positive. Without rotation, a
        // frame counts as vertical when h > w. With any nonzero rotate the sides are read as
        // swapped, so 1920×1080 with rotate 90 counts as vertical. Square frames never do.
        JSONObject dim = item.optJSONObject("dimension");
        if (dim != null) {
            int w = dim.optInt("width", 0);
            int h = dim.optInt("height", 0);
            int rotate = dim.optInt("rotate", 0);
            if (w > 0 && h > 0) {
                if (rotate != 0) {
                    if (w > h) isVertical = true;
                } else {
                    if (h > w) isVertical = true;
                }
            }
        }
        return new VideoItem(
            item.optString("bvid", ""), item.optString("title", ""), toHttps(pic),
            owner != null ? owner.optString("name", "") : "",
            owner != null ? toHttps(owner.optString("face", "")) : toHttps(""),
            owner != null ? owner.optLong("mid", 0) : 0L,
            getLong(stat != null ? stat.opt("view") : null),
            getLong(stat != null ? stat.opt("danmaku") : null),
            item.optInt("duration", 0), item.optLong("pubdate", 0), item.optLong("cid", 0),
            item.optLong("id", item.optLong("aid", 0)),
            badge.text, null, null, null, null, null, 0L, 0, 0, 0, null, null,
            0, 0L, 0L, isVertical, false, 0L, null, null, null, false, null, badge.color, badge.icon, null, 0L,
            null, 0, 0L, 0, null, null, null, null, false, false, false, 0, -134225920, 4194279);
    }

    /**
     * Linear search for i from index j up to, but not including, length; returns -1 when absent,
     * including when j >= length. The caller must keep length <= iArr.length.
     */
    public static int indexOfInt(int i, int j, int length, int[] iArr) {
        while (j < length) {
            if (iArr[j] == i) {
                return j;
            }
            j++;
        }
        return -1;
    }

    /** 取首个角标；无角标时按充电专属字段生成 */
    public static BadgeInfo parseBadge(JSONObject item) {
        // Only the first element of "badges" is examined. A non-object element or empty text falls
        // through to the charging check.
        JSONArray badges = item.optJSONArray("badges");
        JSONObject first = badges != null ? badges.optJSONObject(0) : null;
        if (first != null) {
            String t = first.optString("text", "");
            if (!t.isEmpty()) {
                int c = 0;
                String rc = first.optString("bg_color", "");
                // Colors are parsed only for "#" plus at least six more characters.
                // Color.parseColor throws on forms it does not accept; that is caught and leaves
                // 0. So "#FB7299" is parsed, while "#FFF" stays 0.
                if (rc.startsWith("#")) if (rc.length() >= 7) try { c = Color.parseColor(rc); } catch (Exception e) {}
                return new BadgeInfo(c, t, first.optString("icon", ""));
            }
        }
        // charging_pay is accepted in several shapes. A Boolean counts as is; a Number counts when
        // nonzero; a String counts unless it is "", "0" or "false" (case-sensitive, so "False"
        // counts as true). An object counts when level > 0, when status, state or type is nonzero,
        // or when is_charging is true. JSON null or absence means false.
        Object cp = item.opt("charging_pay"); boolean bc = false;
        if (cp != null && !cp.equals(JSONObject.NULL)) {
            if (cp instanceof Boolean) bc = (Boolean) cp;
            else if (cp instanceof Number) bc = ((Number) cp).intValue() != 0;
            else if (cp instanceof String) bc = !((String) cp).isEmpty() && !cp.equals("0") && !cp.equals("false");
            else if (cp instanceof JSONObject) {
                JSONObject co = (JSONObject) cp; bc = co.optInt("level", 0) > 0 || co.optInt("status", 0) != 0 || co.optInt("state", 0) != 0 || co.optBoolean("is_charging", false) || co.optInt("type", 0) != 0;
            }
        }
        // Null means no badge of either kind; parseVideoCard then builds its own fallback from the
        // raw string.
        return bc ? new BadgeInfo(0xFFFB7299, "充电专属", "") : null;
    }

    /** 解析日期，时区写法 +08:00 先规整为 +0800，主格式失败再试备用格式 */
    public static Date parseDate(String text) {
        // Blank input, including whitespace only, returns null without trying either format.
        if (StringUtils2.isBlank(text)) {
            return null;
        }
        String trimmed = StringUtils2.trim(text).toString();
        // Only a trailing offset is rewritten: "+08:00" becomes "+0800" and "-05:30" becomes
        // "-0530". Colons elsewhere in the string are untouched. The pattern is compiled on every
        // call.
        Pattern pattern = Pattern.compile("([+-]\\d{2}):(\\d{2})$");
        String normalized = pattern.matcher(trimmed).replaceAll("$1$2");
        // The zoned format is tried first and the local format second; if both throw, the result
        // is null.
        try {
            return MourningConfig.zonedFormat.parse(normalized);
        } catch (Exception e) {
            Date date = null;
            try {
                date = MourningConfig.localFormat.parse(normalized);
            } catch (Exception e1) {}
            return date;
        }
    }

    /** 解析 "1.2亿"、"3.4万"、"1,234" 形式的数量 */
    public static long parseCount(String text) {
        // Trimmed input; empty gives 0.
        String s = StringUtils2.trim(text).toString();
        if (s.length() == 0) {
            return 0L;
        }
        double value = 0.0;
        double unit;
        // A 亿 suffix multiplies the number before it by 100000000, and 万 by 10000. So "1.2亿" gives
        // 120000000 and "3.4万" gives 34000, while "x万" gives 0 because value stays 0.0.
        if (StringUtils3.endsWith(s, "\u4ebf", false)) {
            Double parsed = NumberParsing.toDoubleOrNull(StringUtils2.dropLast(s, 1));
            if (parsed != null) {
                value = parsed;
            }
            unit = 100000000;
        } else if (StringUtils3.endsWith(s, "\u4e07", false)) {
            Double parsed = NumberParsing.toDoubleOrNull(StringUtils2.dropLast(s, 1));
            if (parsed != null) {
                value = parsed;
            }
            unit = 10000;
        } else {
            // Without a suffix, commas are stripped and the rest must be a whole long. "1,234"
            // gives 1234, while "12.5" or "abc" give 0.
            Long parsed = NumberParsing.toLongOrNull(StringUtils3.replace(s, ",", ""));
            if (parsed != null) {
                return parsed;
            }
            return 0L;
        }
        // The cast truncates toward zero, so "1.23456万" gives 12345 rather than 12346.
        return (long) (value * unit);
    }

    public static List parsePeriods(JSONArray array) {
        // A null array yields an empty list rather than null.
        if (array == null) {
            return EmptyList.INSTANCE;
        }
        IntRange range = UtilsKt.until(0, array.length());
        ArrayList periods = new ArrayList<>();
        Iterator iterator = range.iterator();
        while (((IntIterator) iterator).hasNext) {
            JSONObject entry = array.optJSONObject(((IntIterator) iterator).nextInt());
            MourningPeriod period = null;
            if (entry != null) {
                Date start = parseDate(entry.optString("start_at", ""));
                Date end = parseDate(entry.optString("end_at", ""));
                // An entry is kept when at least one bound parses, so periods may be open-ended
                // with a null start or end. Entries with neither bound, and non-object elements,
                // are dropped.
                if (start != null || end != null) {
                    period = new MourningPeriod(start, end);
                }
            }
            if (period != null) {
                periods.add(period);
            }
        }
        return periods;
    }

    /** 由帧头的块大小编码求块内采样数，无效编码返回 -1 */
    public static int readBlockSizeSamples(int blockSizeKey, ParsableBytes data) {
        // Maps the 4-bit block-size code to samples. Key 1 gives 192. Keys 2–5 give 576 ×
        // 2^(key−2), e.g. 3 → 1152 and 5 → 4608. Keys 6 and 7 read an 8-bit or 16-bit value stored
        // minus one, so a byte of 255 means 256. Keys 8–15 give 256 × 2^(key−8), e.g. 8 → 256 and
        // 15 → 32768. Key 0 gives -1. Keys 6 and 7 advance the data position, so the call must
        // come at the right point in the header.
        switch (blockSizeKey) {
            case 1:
                return 192;
            case 2:
            case 3:
            case 4:
            case 5:
                return 576 << blockSizeKey - 2;
            case 6:
                return data.readUnsignedByte() + 1;
            case 7:
                return data.readUnsignedShort() + 1;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return 256 << blockSizeKey - 8;
            default:
                return -1;
        }
    }

    /** 从 TS 包的自适应字段读取 PCR，读不到返回 -9223372036854775807L */
    public static long readPcrFromPacket(ParsableBytes packet, int startOfPacket, int pcrPid) {
        // Positions are absolute. Five bytes are the minimum: the 4-byte header plus the
        // adaptation-field length byte.
        packet.setPosition(startOfPacket);
        if (packet.bytesLeft() < 5) {
            return -9223372036854775807L;
        }
        int header = packet.readInt();
        // A set 0x800000 bit in the header rejects the packet outright.
        if ((0x800000 & header) != 0) {
            return -9223372036854775807L;
        }
        // The 13-bit PID sits in bits 8–20. For header 0x47010030, (0x47010030 & 0x1fff00) >> 8 =
        // 0x100, so pcrPid must be 256.
        if ((0x1fff00 & header) >> 8 != pcrPid) {
            return -9223372036854775807L;
        }
        // Requires the 0x20 adaptation-field flag, a field length of at least 7, seven bytes
        // remaining, and 0x10 set in the flags byte. The && chain short-circuits, so each
        // readUnsignedByte happens only when the checks before it passed, and the order of the
        // reads matters.
        if ((header & 0x20) != 0 && packet.readUnsignedByte() >= 7 && packet.bytesLeft() >= 7 && (packet.readUnsignedByte() & 0x10) == 16) {
            byte[] pcrBytes = new byte[6];
            packet.readBytes(pcrBytes, 0, 6);
            // Builds a 33-bit value: bytes 0–3 shifted left one, plus the top bit of byte 4; the
            // rest of byte 4 and all of byte 5 are ignored. Bytes 00 00 00 01 80 give (1 << 1) | 1
            // = 3.
            return (pcrBytes[0] & 0xffL) << 25 | (pcrBytes[1] & 0xffL) << 17 | (pcrBytes[2] & 0xffL) << 9 | (pcrBytes[3] & 0xffL) << 1
                    | (0xffL & pcrBytes[4]) >> 7;
        }
        // -9223372036854775807L (Long.MIN_VALUE + 1) is the "no value" result for every failed
        // check here.
        return -9223372036854775807L;
    }

    public static void recycleSegment(okio.Segment segment) {
        // Only detached segments may be pooled; a segment still linked to a neighbour throws
        // IllegalArgumentException.
        if (segment.next != null || segment.prev != null) {
            throw new IllegalArgumentException();
        }
        // Shared segments are never pooled; they are simply left to the garbage collector.
        if (segment.shared) {
            return;
        }
        synchronized (Preconditions.class) {
            // Each segment counts 8192 bytes against the 65536 cap. With poolSize at 57344 one
            // more fits and brings it to 65536; the next one is dropped, not pooled.
            long j = poolSize + 8192;
            if (j <= 65536) {
                poolSize = j;
                segment.next = poolHead;
                // pos and limit are reset so obtainNode hands out an empty segment.
                segment.limit = 0;
                segment.pos = 0;
                poolHead = segment;
            }
        }
    }

    public static int clampToInt(long j) {
        // Saturates instead of wrapping: 3000000000L gives Integer.MAX_VALUE and -3000000000L
        // gives Integer.MIN_VALUE.
        if (j > 2147483647L) {
            return Integer.MAX_VALUE;
        }
        if (j < -2147483648L) {
            return Integer.MIN_VALUE;
        }
        return (int) j;
    }

    /** 页码跳转弹窗：数字键盘输入目标页 */
    public static void createButtonDrawable(Activity activity, int currentIndex, ValueTransform callback) {
        // Requires the screen width in AppContextHolder to be set beforehand; otherwise an
        // IllegalStateException is thrown before any view is built.
        int logicalScreenWidth = AppContextHolder.screenWidthPx;
        if (logicalScreenWidth <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
        }
        // All sizes scale against a 960-px design width. At 1920 px wide, sf2 is 2.0, so the
        // 20-unit padding becomes 40 px.
        float sf2 = logicalScreenWidth / 960.0f;
        StringBuilder input = new StringBuilder();
        // ref is passed empty to every key listener and filled only after showOverlay returns.
        // Listeners therefore see the overlay handle when the user clicks, not while the views are
        // being built.
        ValueHolder ref = new ValueHolder();

        // Starts with a "_" placeholder; the keypad listeners update this view from the shared
        // input builder.
        TextView inputView = new TextView(activity);
        inputView.setText("_");
        inputView.setGravity(Gravity.CENTER);
        inputView.setTextColor(AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor());
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 24.0), inputView);
        inputView.setTypeface(Typeface.DEFAULT_BOLD);

        // Starts as a blank line under the input and is passed to every click listener along with
        // the input view.
        TextView divider = new TextView(activity);
        divider.setText(" ");
        divider.setGravity(Gravity.CENTER);
        divider.setTextColor(AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), divider);

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (20 * sf2);
        GradientDrawable bg = UiHelper.paddedDrawable(container, pad, pad, pad, pad);
        bg.setCornerRadius(12 * sf2);
        bg.setColor(AppPrefs.isLightTheme() ? 0xFFFFFFFF : 0xFF1F1F1F);
        container.setBackground(bg);

        TextView titleView = new TextView(activity);
        titleView.setText(activity.getString(R.string.history_page_jump_title, currentIndex));
        titleView.setTextColor(AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 20.0), titleView);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        container.addView(titleView);

        container.addView(inputView, new LinearLayout.LayoutParams((int) (190 * sf2), (int) (44 * sf2)));
        container.addView(divider, new LinearLayout.LayoutParams(-1, (int) (28 * sf2)));

        // The twelve labels fill the 3×4 grid row by row: digits 1–9, a delete glyph, 0, then OK.
        Iterable labels = ArrayUtils.asList(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "\u232b", "0", "OK"});
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(3);
        grid.setRowCount(4);
        ArrayList<View> cells = new ArrayList<>();

        for (String label : (Iterable<String>) labels) {
            TextView b = new TextView(activity);
            b.setText(label);
            b.setGravity(Gravity.CENTER);
            ViewUtils.setTextSizeSp((float) UiHelper.setTextColorAndGetScaledSize(b, AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF, 20.0), b);
            ViewUtils.makeFocusable(b);

            GradientDrawable btnBg = new GradientDrawable();
            btnBg.setCornerRadius(8 * sf2);
            btnBg.setColor(AppPrefs.isLightTheme() ? 0x0D000000 : 0x26FFFFFF);
            b.setBackground(btnBg);

            // Every key shares the same input builder, input view, currentIndex and callback.
            // Clicks and key events go to separate listeners.
            b.setOnFocusChangeListener(new FocusScaleListener(b, sf2, 1));
            b.setOnClickListener(new PageJumpKeypadListener(label, input, inputView, currentIndex, divider, activity, ref, callback));
            b.setOnKeyListener(new KeypadBackListener(input, currentIndex, inputView, 0));
            cells.add(b);

            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Each key is 58×48 design units with a 4-unit margin on every side, all scaled by
            // sf2.
            lp.width = (int) (58 * sf2);
            lp.height = (int) (48 * sf2);
            int margin = (int) (4 * sf2);
            lp.setMargins(margin, margin, margin, margin);
            grid.addView(b, lp);
        }
        container.addView(grid);
        ref.value = MediaHelper2.showOverlay(activity, container, null, 0.0f, false, null, null, null, 460);
        // The focus request is posted so it runs after the overlay has been attached and laid out;
        // cells holds the keys in label order.
        container.post(new FocusRequester2(0, cells));
    }

    public static okio.Segment obtainNode() {
        // Pops the head under the class lock. A fresh Segment is created outside the lock only
        // when the pool is empty. The popped segment's next is cleared and its byte count removed
        // from poolSize.
        synchronized (Preconditions.class) {
            okio.Segment segment = poolHead;
            if (segment != null) {
                poolHead = segment.next;
                segment.next = null;
                poolSize -= 8192;
                return segment;
            }
        }
        return new okio.Segment();
    }

    public static int[] toIntArray(Collection collection) {
        // An IntArrayList is copied over its live start..end range. Other collections are unboxed
        // through Number, so a null element throws NullPointerException, a non-Number throws
        // ClassCastException, and Long values are truncated by intValue.
        if (collection instanceof IntArrayList) {
            IntArrayList list = (IntArrayList) collection;
            return Arrays.copyOfRange(list.array, list.start, list.end);
        }
        Object[] boxed = collection.toArray();
        int length = boxed.length;
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = ((Number) boxed[i]).intValue();
        }
        return result;
    }

    /** 字段可能是 Number 或 String，统一转为长整型，无法解析时为 0 */
    public static long getLong(Object o) {
        // Numbers are truncated by longValue (1.9 gives 1). Strings must parse as a whole long
        // ("42" gives 42, "4.2" gives 0). Null and any other type give 0.
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof String) {
            Long parsed = NumberParsing.toLongOrNull((String) o);
            if (parsed != null) {
                return parsed;
            }
        }
        return 0L;
    }

    public static String toLowerAscii(String conversionOrdering) {
        char charAt;
        int length = conversionOrdering.length();
        // The same instance is returned when no A–Z is present. At the first uppercase letter the
        // string is copied, and XOR with 0x20 lowers every remaining A–Z, e.g. "abCD" becomes
        // "abcd". Characters outside A–Z, including non-ASCII, are untouched.
        for (int i = 0; i < length; i++) {
            char charAt2 = conversionOrdering.charAt(i);
            if (charAt2 >= 'A' && charAt2 <= 'Z') {
                char[] charArray = conversionOrdering.toCharArray();
                while (i < length) {
                    char c = charArray[i];
                    if (c >= 'A') {
                        if (c <= 'Z') {
                            charAt = (char) (c ^ ' ');
                            charArray[i] = charAt;
                        }
                    }
                    i++;
                }
                return new String(charArray);
            }
        }
        return conversionOrdering;
    }

    public static String toUpperAscii(String conversionOrdering) {
        int setOrBuilder = conversionOrdering.length();
        // Mirror of toLowerAscii: the same instance comes back unless a–z occurs, and from the
        // first such letter on, XOR with 0x20 raises each a–z in a copy, e.g. "ABcd" becomes
        // "ABCD".
        for (int i = 0; i < setOrBuilder; i++) {
            char charAt = conversionOrdering.charAt(i);
            if (charAt >= 'a' && charAt <= 'z') {
                char[] charArray = conversionOrdering.toCharArray();
                for (int i2 = i; i2 < setOrBuilder; i2++) {
                    char c = charArray[i2];
                    if (c >= 'a' && c <= 'z') {
                        charArray[i2] = (char) (c ^ ' ');
                    }
                }
                return new String(charArray);
            }
        }
        return conversionOrdering;
    }

    /** 连续相同模块（5 个及以上）的罚分：3 + 超出 5 的个数 */
    public static int countRuns(RingBuffer2 buffer, boolean directionMask) {
        // With directionMask true each of the height rows is scanned across width cells as
        // bits[i][j]; with false each column is scanned as bits[j][i].
        int outer = directionMask ? buffer.height : buffer.width;
        int inner = directionMask ? buffer.width : buffer.height;
        byte[][] bits = (byte[][]) buffer.matrix;
        int penalty = 0;
        for (int i = 0; i < outer; i++) {
            // previous starts at -1, so the first cell of each line always begins a new run of 1.
            byte previous = -1;
            int run = 0;
            for (int j = 0; j < inner; j++) {
                byte value = directionMask ? bits[i][j] : bits[j][i];
                if (value == previous) {
                    run++;
                } else {
                    if (run >= 5) {
                        penalty += run - 2;
                    }
                    previous = value;
                    run = 1;
                }
            }
            // The run still open at the end of a line is scored here; without this, a run reaching
            // the edge would be missed.
            if (run >= 5) {
                penalty += run - 2;
            }
        }
        return penalty;
    }

    /** 按 {"t": 类型, "v": 值} 写入一项偏好设置，类型无法识别时返回 false */
    public static final boolean applyPrefValue(SharedPreferences.Editor editor, String key, JSONObject entry) {
        // Type codes match encodePrefValue: b, f, i, l, s and ss. An unrecognized or missing type
        // returns false and leaves the editor unchanged. The caller still has to apply or commit
        // the editor.
        String type = entry.optString("t");
        if (type != null) {
            switch (type) {
                case "b":
                    editor.putBoolean(key, entry.optBoolean("v", false));
                    return true;
                case "f":
                    // Stored doubles are narrowed to float, as SharedPreferences has no double
                    // type.
                    editor.putFloat(key, (float) entry.optDouble("v", 0.0));
                    return true;
                case "i":
                    editor.putInt(key, entry.optInt("v", 0));
                    return true;
                case "l":
                    editor.putLong(key, entry.optLong("v", 0L));
                    return true;
                case "s":
                    editor.putString(key, entry.optString("v", ""));
                    return true;
                // "ss" needs a JSON array and returns false without one. Elements are read as
                // strings, and duplicates collapse when the list becomes a set.
                case "ss": {
                    JSONArray array = entry.optJSONArray("v");
                    if (array != null) {
                        IntRange range = UtilsKt.until(0, array.length());
                        ArrayList list = new ArrayList<>(CollectionUtils.sizeOrDefault(range, 10));
                        Iterator iterator = range.iterator();
                        while (((IntIterator) iterator).hasNext) {
                            list.add(array.optString(((IntIterator) iterator).nextInt(), ""));
                        }
                        editor.putStringSet(key, CollectionUtils.toSet(list));
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return false;
    }

    public static List listOf(int... iArr) {
        // Empty input gives the shared immutable empty list. Otherwise the result is an
        // IntArrayList over indexes 0..length of the given array, the type toIntArray copies from
        // directly.
        if (iArr.length == 0) {
            return Collections.EMPTY_LIST;
        }
        return new IntArrayList(0, iArr.length, iArr);
    }

    public static void bindCard(LinearLayout card, BangumiItem item, String highlightKeyword) {
        String coverUrl = item.cover;
        Object tag = card.getTag();
        // Only cards from createCardView carry a CardHolder tag; any other view returns without
        // change.
        CardHolder cardHolder = tag instanceof CardHolder ? (CardHolder) tag : null;
        if (cardHolder == null) return;
        ImageView cover = cardHolder.image;
        TextView desc = cardHolder.info;
        Context ctx = card.getContext();
        // An empty cover URL clears the image, so a reused card does not keep a previous cover.
        // Protocol-relative URLs get an "https:" prefix before Glide loads them.
        if (coverUrl.length() > 0) {
            String url = StringUtils3.startsWith(coverUrl, "//", false) ? "https:".concat(coverUrl) : coverUrl;
            Glide.with(ctx).load(url).into(cover);
        } else {
            cover.setImageDrawable(null);
        }
        cardHolder.title.setText(BaseModel.highlightKeyword(item.title, highlightKeyword));
        TextView subtitle = cardHolder.summary;
        // Empty subtitle, date and extra values become null and are filtered out before joining.
        // So subtitle "TV", pubTime 0 and extra "9.5" give "TV · 9.5", with no empty slot between
        // them.
        String cat = item.subtitle.length() <= 0 ? null : item.subtitle;
        String dateStr = formatDate(item.pubTime);
        String d = dateStr.length() <= 0 ? null : dateStr;
        String score = item.extra.length() <= 0 ? null : item.extra;
        subtitle.setText(CollectionUtils.joinToString(UtilsKt.filterNotNullArgs(new String[]{cat, d, score}), " \u00b7 ", null, null, 62));
        // Newlines become two spaces and the result is trimmed. An empty description hides the
        // view with GONE so it takes no space.
        String descText = StringUtils2.trim(StringUtils3.replace(item.desc, "\n", "  ")).toString();
        if (descText.length() > 0) { desc.setText(descText); desc.setVisibility(View.VISIBLE); }
        else desc.setVisibility(View.GONE);
        cardHolder.footer.setText(item.label);
    }

    public static void flush() throws ClassNotFoundException, NoSuchMethodException {
        // The lookup runs once; later calls return at once when all three handles are set. If the
        // media3 effect class is missing, Class.forName throws and the handles stay null.
        if (builderConstructor != null && setRotationMethod != null && buildMethod != null) {
            return;
        }
        Class<?> builder = Class.forName("androidx.media3.effect.ScaleAndRotateTransformation$Builder");
        builderConstructor = builder.getConstructor();
        setRotationMethod = builder.getMethod("setRotationDegrees", float.class);
        buildMethod = builder.getMethod("build", new Class[0]);
    }

    public static TextView createLevelBadge(Context ctx, int level) {
        int screenWidth = AppContextHolder.screenWidthPx;
        // Like the other builders here, this needs the screen width initialized first and throws
        // IllegalStateException otherwise.
        if (screenWidth <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
        }
        float s = screenWidth / 960.0f;
        // Levels 2 to 6 each get their own color; every other level, including 0, 1 and 7 and
        // above, keeps the default.
        int c = -6250336;
        if (level == 2) c = -7154609;
        else if (level == 3) c = -9653004;
        else if (level == 4) c = -18337;
        else if (level == 5) c = -29696;
        else if (level == 6) c = -44462;
        TextView v = new TextView(ctx);
        v.setText("Lv." + level);
        v.setTextColor(c);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 14.0), v);
        v.setTypeface(Typeface.DEFAULT_BOLD);
        // At 960 px wide this is 5 px horizontal and 1 px vertical padding. The outline width
        // equals the vertical padding and uses the text color, and the fill is transparent (color
        // 0).
        int ph = (int) (5 * s);
        int pv = (int) (1 * s);
        GradientDrawable bg = DrawableUtils.paddedBackground(v, ph, pv, ph, pv);
        bg.setCornerRadius(s * 4);
        bg.setStroke(pv, c);
        bg.setColor(0);
        v.setBackground(bg);
        return v;
    }

    /** 创建词条卡片容器（封面 + 标题/副标题/信息/简介），holder 存于 tag */
    public static LinearLayout createCardView(Context ctx, final int descMaxLines) {
        int screenWidth = AppContextHolder.screenWidthPx;
        // Needs the screen width from AppContextHolder; 960 px gives a scale factor of 1.0.
        if (screenWidth <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
        }
        float s = screenWidth / 960.0f;
        LinearLayout c = new LinearLayout(ctx);
        c.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(8 * s);
        bg.setColor(AppPrefs.isLightTheme() ? 0xFFFFFFFF : 0xFF2A2A2A);
        c.setBackground(bg);
        int pad = (int) (6 * s);
        c.setPadding(pad, pad, (int) (8 * s), pad);
        ViewUtils.makeFocusable(c);

        // The cover is fixed at 108×144 design units, which is 216×288 px on a 1920-px-wide
        // screen. The text column takes the same height and the remaining width through weight 1.
        int sw = (int) (108 * s), sh = (int) (144 * s);
        ImageView cover = new ImageView(ctx);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable sbg = new GradientDrawable();
        float radius = 4 * s;
        sbg.setCornerRadius(radius);
        sbg.setColor(AppPrefs.isLightTheme() ? 0xFFDFE1E5 : 0xFF2D2D2D);
        cover.setBackground(sbg);
        Assertions.setOutlineRadius(cover, radius);
        c.addView(cover, new LinearLayout.LayoutParams(sw, sh));

        // A 10-unit-wide spacer view separates the cover from the text column.
        c.addView(new View(ctx), new LinearLayout.LayoutParams((int) (10 * s), 1));

        LinearLayout info = new LinearLayout(ctx);
        info.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(ctx);
        title.setTextColor(AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF);
        ViewUtils.setTextSizeSp((float) (18.0 * AppPrefs.appFontScale()), title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        info.addView(title);
        TextView subtitle = new TextView(ctx);
        subtitle.setTextColor(AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 14.0), subtitle);
        subtitle.setMaxLines(1);
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        int textPad = (int) (4 * s);
        subtitle.setPadding(0, textPad, 0, 0);
        info.addView(subtitle);
        TextView info2 = new TextView(ctx);
        ViewUtils.setTextSizeSp((float) UiHelper.setTextColorAndGetScaledSize(info2, AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF, 14.0), info2);
        info2.setMaxLines(1);
        info2.setEllipsize(TextUtils.TruncateAt.END);
        info2.setPadding(0, (int) (3 * s), 0, 0);
        info.addView(info2);
        TextView desc = new TextView(ctx);
        ViewUtils.setTextSizeSp((float) UiHelper.setTextColorAndGetScaledSize(desc, AppPrefs.isLightTheme() ? 0x42000000 : 0x5CFFFFFF, 14.0), desc);
        // The description line limit is chosen by the caller and also given to
        // MaxLinesLayoutListener. Height 0 with weight 1 makes the description fill whatever
        // height the three text lines above leave.
        desc.setMaxLines(descMaxLines);
        desc.setEllipsize(TextUtils.TruncateAt.END);
        desc.setPadding(0, textPad, 0, 0);
        desc.addOnLayoutChangeListener(new MaxLinesLayoutListener(descMaxLines));
        info.addView(desc, new LinearLayout.LayoutParams(-1, 0, 1));

        LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(0, sh, 1);
        infoLp.gravity = Gravity.TOP;
        c.addView(info, infoLp);

        // bindCard reads these views back through this tag, so it must stay a CardHolder for
        // binding to work.
        c.setTag(new CardHolder(cover, title, subtitle, info2, desc));
        c.setOnFocusChangeListener(new FocusStyler(1, c, title));
        return c;
    }

    /**
     * 截取视图画面：SurfaceView 用 PixelCopy，TextureView 直接取图，其余软件绘制。
     * @param view 要截取的视图
     * @param width 输出宽度
     * @param height 输出高度
     * @param mainHandler PixelCopy 回调所用 Handler
     * @param callback 回调，成功返回 Bitmap，失败返回 null
     */
    public static void captureView(View view, int width, int height,
            Handler mainHandler, ValueTransform callback) {
        // PixelCopy exists from API 24, so the SurfaceView branch applies only there; on older
        // versions a SurfaceView goes through the software-draw branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && view instanceof SurfaceView) {
            Bitmap bmp = null;
            try {
                // Allocation failures, OutOfMemoryError included, are caught as Throwable and
                // reported to the callback as null.
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (Throwable ignored) {}
            if (bmp == null) {
                callback.invoke(null);
                return;
            }
            try {
                // Asynchronous: PixelCopyCallback gets the callback and bitmap for delivery
                // through mainHandler. A synchronous exception from request recycles the bitmap
                // and reports null immediately.
                PixelCopy.request((SurfaceView) view, bmp,
                    new PixelCopyCallback(callback, bmp),
                    mainHandler);
            } catch (Exception e) {
                Log.w("SurfaceCapture", "PixelCopy failed", e);
                bmp.recycle();
                callback.invoke(null);
            }
        } else if (view instanceof TextureView) {
            Bitmap result = null;
            try {
                // getBitmap scales the texture to the requested size; any failure leaves result
                // null, and null is passed on.
                result = ((TextureView) view).getBitmap(width, height);
            } catch (Throwable ignored) {}
            callback.invoke(result);
        } else {
            try {
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                // The view's current size is scaled to the output, e.g. a 480×270 view into
                // 960×540 uses scale 2. A view with zero width or height is drawn unscaled.
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
                }
                view.draw(canvas);
                callback.invoke(bmp);
            } catch (Exception e) {
                Log.w("SurfaceCapture", "Software draw failed", e);
                callback.invoke(null);
            }
        }
    }

    /** 校验 FLAC 帧头并读出起始采样号，末字节为 CRC-8 */
    public static boolean matchHeader(ParsableBytes data, FlacStreamInfo format, int expectedTrackId, Stamp header) {
        // Recorded so the CRC check at the end covers every header byte from here on.
        int startPosition = data.position;
        long bits = data.readUnsignedInt();
        // The top 16 bits of the 4-byte read must equal expectedTrackId exactly. Its lowest bit
        // then selects variable block size, so the caller's value already fixes which numbering
        // mode is accepted.
        long marker = bits >>> 16;
        // The top 16 bits of the read must equal expectedTrackId exactly; any other value rejects
        // the frame before further reads.
        if (marker != expectedTrackId) {
            return false;
        }
        boolean variableBlockSize = (marker & 1L) == 1L;
        // Field layout below the marker: bits 12–15 hold the block-size key, 8–11 the sample-rate
        // key, 4–7 the channel id, 1–3 a size code checked against channelCode, and bit 0 must be
        // clear.
        int blockSizeKey = (int) (bits >> 12 & 0xfL);
        int sampleRateKey = (int) (bits >> 8 & 0xfL);
        int channelId = (int) (bits >> 4 & 0xfL);
        int payloadSize = (int) (bits >> 1 & 7L);
        boolean reservedSet = (bits & 1L) == 1L;
        // Channel ids 0–7 must equal channelGroup − 1. Ids 8–10 pass only when channelGroup is 2,
        // and ids 11 and above never pass.
        boolean channelsOk = channelId <= 7 ? channelId == format.channelGroup - 1 : channelId <= 10 && format.channelGroup == 2;
        if (!(channelsOk && (payloadSize == 0 || payloadSize == format.channelCode) && !reservedSet)) {
            return false;
        }
        long number;
        try {
            // The coded number has variable length; a malformed byte sequence throws
            // NumberFormatException, which means no match.
            number = data.readUtf8Long();
        } catch (NumberFormatException e) {
            return false;
        }
        // With variable block size the number is already a sample position; otherwise it is a
        // frame number times format.timescale, e.g. frame 10 × 4096 gives 40960.
        header.timestamp = variableBlockSize ? number : number * format.timescale;
        // Read here because keys 6 and 7 take bytes right after the coded number, and those bytes
        // must come before any sample-rate bytes.
        int blockSize = readBlockSizeSamples(blockSizeKey, data);
        if (blockSize == -1 || blockSize > format.timescale) {
            return false;
        }
        int sampleRate = format.durationCheck;
        // Sample-rate key 0 accepts anything, and keys 1–11 must equal typeCode. Key 12 reads kHz
        // in one byte (44 gives 44000), key 13 reads Hz in 16 bits, key 14 reads tens of Hz in 16
        // bits (4410 gives 44100), and key 15 is rejected.
        if (sampleRateKey != 0) {
            if (sampleRateKey <= 11) {
                if (sampleRateKey != format.typeCode) {
                    return false;
                }
            } else if (sampleRateKey == 12) {
                if (data.readUnsignedByte() * 1000 != sampleRate) {
                    return false;
                }
            } else {
                if (sampleRateKey > 14) {
                    return false;
                }
                int rate = data.readUnsignedShort();
                if ((sampleRateKey == 14 ? rate * 10 : rate) != sampleRate) {
                    return false;
                }
            }
        }
        // The last byte read is the stored CRC. The table-driven CRC-8 starts at 0 and covers
        // startPosition up to, but not including, that byte.
        int crc = data.readUnsignedByte();
        int end = data.position;
        byte[] bytes = data.data;
        int expected = 0;
        for (int p = startPosition; p < end - 1; p++) {
            expected = ChecksumTables.CRC8[expected ^ bytes[p] & 0xff];
        }
        return crc == expected;
    }

    public static void require(String errorMessage, boolean bool) {
        // Throws IllegalArgumentException with the given message when the condition is false; note
        // the message comes first in the parameter order.
        if (!bool) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static void requireNonNull(Object anyObject) {
        // Delegates with a fixed message, so a null argument throws NullPointerException reading
        // "Argument must not be null".
        checkNotNull("Argument must not be null", anyObject);
    }

    public static void checkNotNull(String message, Object o) {
        if (o == null) {
            throw new NullPointerException(message);
        }
    }

    public static int checkedCast(long value) {
        // Narrowing is checked by comparing back: 2147483648L casts to -2147483648, which differs,
        // so checkArgument fails with the value in the message.
        int result = (int) value;
        DrawableUtils.checkArgument(value, "Out of range: %s", result == value);
        return result;
    }

    /** 解析 SEI NAL 中的消息，取出 CEA-608/708 字幕数据 */
    public static void consumeSeiMessages(long presentationTimeUs, ParsableBytes seiBuffer, TrackSink[] outputs) {
        // Messages are read until at most one byte remains; a single trailing byte is left unread.
        while (seiBuffer.bytesLeft() > 1) {
            int payloadType = 0;
            int b;
            // Type and size are each coded as a run of 255 bytes plus a final byte, all summed, so
            // 255 then 4 gives 259. Running out of bytes mid-run sets the value to -1.
            do {
                if (seiBuffer.bytesLeft() == 0) {
                    payloadType = -1;
                    break;
                }
                b = seiBuffer.readUnsignedByte();
                payloadType += b;
            } while (b == 255);
            int payloadSize = 0;
            int b2;
            do {
                if (seiBuffer.bytesLeft() == 0) {
                    payloadSize = -1;
                    break;
                }
                b2 = seiBuffer.readUnsignedByte();
                payloadSize += b2;
            } while (b2 == 255);
            // The next message's start is computed before the body is read, so the loop resumes at
            // the right place however much of the body is consumed.
            int nextPayloadPosition = seiBuffer.position + payloadSize;
            // A missing or overlong size logs a warning and jumps to the buffer limit, which ends
            // the loop.
            if (payloadSize != -1 && payloadSize <= seiBuffer.bytesLeft()) {
                // Only type 4 with at least 8 bytes is examined. The body order is a 1-byte
                // country code, a 2-byte provider code, a 4-byte user identifier only for provider
                // 49, then a 1-byte type code; provider 47 skips one more byte.
                if (payloadType == 4 && payloadSize >= 8) {
                    int countryCode = seiBuffer.readUnsignedByte();
                    int providerCode = seiBuffer.readUnsignedShort();
                    int userIdentifier = providerCode == 49 ? seiBuffer.readInt() : 0;
                    int userDataTypeCode = seiBuffer.readUnsignedByte();
                    if (providerCode == 47) {
                        seiBuffer.skipBytes(1);
                    }
                    // Data is taken only for the fixed country, provider and type values, and for
                    // provider 49 also the fixed user identifier; anything else is skipped via
                    // nextPayloadPosition.
                    boolean supported = countryCode == 181 && (providerCode == 49 || providerCode == 47) && userDataTypeCode == 3;
                    if (providerCode == 49) {
                        supported &= userIdentifier == 1195456820;
                    }
                    if (supported) {
                        consumeCcData(presentationTimeUs, seiBuffer, outputs);
                    }
                }
            } else {
                DrawableUtils.logWarning("CeaUtil", "Skipping remainder of malformed SEI NAL unit.");
                nextPayloadPosition = seiBuffer.limit;
            }
            seiBuffer.setPosition(nextPayloadPosition);
        }
    }

    public static void consumeCcData(long presentationTimeUs, ParsableBytes ccDataBuffer, TrackSink[] outputs) {
        int ccFlags = ccDataBuffer.readUnsignedByte();
        // Flag 0x40 must be set for any data; otherwise only the flags byte is consumed.
        if ((ccFlags & 0x40) != 0) {
            // One byte after the flags is skipped before the triplets start.
            ccDataBuffer.skipBytes(1);
            // The low five bits count 3-byte triplets, so flags 0x42 mean 2 triplets and 6 bytes.
            int sampleLength = (ccFlags & 0x1f) * 3;
            int sampleStart = ccDataBuffer.position;
            for (TrackSink output : outputs) {
                // The position is reset for each output so that every output reads the same bytes.
                ccDataBuffer.setPosition(sampleStart);
                output.onTrackChanged(sampleLength, ccDataBuffer);
                // The caller must pass a known timestamp; the -9223372036854775807L sentinel fails
                // this check before anything is queued.
                Assertions.checkArgument(presentationTimeUs != -9223372036854775807L);
                output.queueBuffer(presentationTimeUs, 1, sampleLength, 0, null);
            }
        }
    }

    /** 组装图片加载的解码器、编码器、模型加载器与转码器 */
    public static ImageRegistry createRegistry(Glide glide, ArrayList modules) {
        BitmapPool bitmapPool = glide.bitmapPool;
        ArrayPool arrayPool = glide.arrayPool;
        ContextWrapper loaderContext = glide.glideContext;
        Context context = loaderContext.getApplicationContext();
        WorkerPool experiments = glide.experiments;
        ImageRegistry registry = new ImageRegistry();
        Class bytesClass = byte[].class;
        HeaderParser defaultParser = new HeaderParser();
        ParserList parsers = registry.headerParsers;
        // The default header parser is added under the parser list's lock; ExifHeaderParser is
        // added from API 27.
        synchronized (parsers) {
            parsers.items.add(defaultParser);
        }
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 27) {
            registry.registerHeaderParser(new ExifHeaderParser());
        }
        Resources resources = context.getResources();
        ArrayList headerParsers = registry.getHeaderParsers();
        GifByteBufferDecoder gifDecoder = new GifByteBufferDecoder(context, headerParsers, bitmapPool, arrayPool);
        VideoFrameDecoder parcelVideoDecoder = new VideoFrameDecoder(bitmapPool, new IndexedFactory(20));
        BitmapDownsampler downsampler = new BitmapDownsampler(registry.getHeaderParsers(), resources.getDisplayMetrics(), bitmapPool, arrayPool);
        SourceDecoder streamBitmapDecoder;
        SourceDecoder bufferBitmapDecoder;
        // On API 28 and above, with Assertions.class present in the experiment entries, both
        // Bitmap decoders use ImageDecoderWrapper; otherwise they wrap the downsampler. The choice
        // also feeds the BitmapDrawable decoders registered below.
        if (sdk >= 28 && ((Map) experiments.entries).containsKey(Assertions.class)) {
            streamBitmapDecoder = new ImageDecoderWrapper(1);
            bufferBitmapDecoder = new ImageDecoderWrapper(0);
        } else {
            bufferBitmapDecoder = new MediaDataFetcherFactory(downsampler, 0);
            streamBitmapDecoder = new ResourceDecoderWrapper(downsampler, arrayPool, 2);
        }
        // Animated Drawable decoders for streams and buffers are registered only on API 28 and
        // above.
        if (sdk >= 28) {
            registry.appendDecoder("Animation", InputStream.class, Drawable.class, new AnimatedDecoder(new CompositeCodec(headerParsers, arrayPool, 1), 1));
            registry.appendDecoder("Animation", ByteBuffer.class, Drawable.class, new AnimatedDecoder(new CompositeCodec(headerParsers, arrayPool, 1), 0));
        }
        UriDrawableDecoder uriDrawableDecoder = new UriDrawableDecoder(context);
        BitmapWriter bitmapEncoder = new BitmapWriter(arrayPool);
        BytesTranscoder bitmapBytesTranscoder = new BytesTranscoder(0, (byte) 0);
        MediaHelper2 gifBytesTranscoder = new MediaHelper2(1);
        ContentResolver contentResolver = context.getContentResolver();
        registry.appendEncoder(ByteBuffer.class, new BufferCodec(4));
        registry.appendEncoder(InputStream.class, new StreamEncoder(arrayPool));
        // Bitmap decoders cover ByteBuffer and InputStream sources. A downsampler-based
        // ParcelFileDescriptor decoder is added only when the rewinder is supported, alongside
        // video-frame decoders for AssetFileDescriptor and ParcelFileDescriptor.
        registry.appendDecoder("Bitmap", ByteBuffer.class, Bitmap.class, bufferBitmapDecoder);
        registry.appendDecoder("Bitmap", InputStream.class, Bitmap.class, streamBitmapDecoder);
        if (ParcelFileDescriptorRewinder.isSupported()) {
            registry.appendDecoder("Bitmap", ParcelFileDescriptor.class, Bitmap.class, new MediaDataFetcherFactory(downsampler, 1));
        }
        registry.appendDecoder("Bitmap", AssetFileDescriptor.class, Bitmap.class, new VideoFrameDecoder(bitmapPool, new IndexedFactory(17)));
        registry.appendDecoder("Bitmap", ParcelFileDescriptor.class, Bitmap.class, parcelVideoDecoder);
        IdentityModelFactory identityFactory = IdentityModelFactory.DEFAULT;
        registry.appendModel(Bitmap.class, Bitmap.class, identityFactory);
        registry.appendDecoder("Bitmap", Bitmap.class, Bitmap.class, new ResourceDecoder(1));
        registry.appendResourceEncoder(Bitmap.class, bitmapEncoder);
        registry.appendDecoder("BitmapDrawable", ByteBuffer.class, BitmapDrawable.class, new ResourceDecoderWrapper(resources, bufferBitmapDecoder));
        registry.appendDecoder("BitmapDrawable", InputStream.class, BitmapDrawable.class, new ResourceDecoderWrapper(resources, streamBitmapDecoder));
        registry.appendDecoder("BitmapDrawable", ParcelFileDescriptor.class, BitmapDrawable.class, new ResourceDecoderWrapper(resources, parcelVideoDecoder));
        registry.appendResourceEncoder(BitmapDrawable.class, new CompositeCodec(bitmapPool, bitmapEncoder, 5));
        registry.appendDecoder("Animation", InputStream.class, FrameWrapper.class, new StreamGifDecoder(headerParsers, gifDecoder, arrayPool));
        registry.appendDecoder("Animation", ByteBuffer.class, FrameWrapper.class, gifDecoder);
        registry.appendResourceEncoder(FrameWrapper.class, new MediaHelper2(2));
        registry.appendModel(GifFrameRenderer.class, GifFrameRenderer.class, identityFactory);
        registry.appendDecoder("Bitmap", GifFrameRenderer.class, Bitmap.class, new FrameBitmapDecoder(bitmapPool));
        registry.appendDecoder("legacy_append", Uri.class, Drawable.class, uriDrawableDecoder);
        registry.appendDecoder("legacy_append", Uri.class, Bitmap.class, new ResourceDecoderWrapper(uriDrawableDecoder, bitmapPool, 1));
        registry.registerRewinder(new ResourceLoaderFactory(0));
        registry.appendModel(File.class, ByteBuffer.class, new BufferCodec(5));
        registry.appendModel(File.class, InputStream.class, new FileLoaderFactory(1));
        registry.appendDecoder("legacy_append", File.class, File.class, new ResourceDecoder(0));
        registry.appendModel(File.class, ParcelFileDescriptor.class, new FileLoaderFactory(0));
        registry.appendModel(File.class, File.class, identityFactory);
        registry.registerRewinder(new StreamRewinderFactory(arrayPool));
        if (ParcelFileDescriptorRewinder.isSupported()) {
            registry.registerRewinder(new ResourceLoaderFactory(2));
        }
        // Resource ids are registered under both int and Integer, so a primitive or a boxed id
        // finds the same loaders.
        ContextLoaderFactory resourceStreamFactory = new ContextLoaderFactory(context, 3);
        ContextLoaderFactory resourceFileFactory = new ContextLoaderFactory(context, 1);
        ContextLoaderFactory resourceDrawableFactory = new ContextLoaderFactory(context, 2);
        Class<Integer> intClass = int.class;
        registry.appendModel(intClass, InputStream.class, resourceStreamFactory);
        registry.appendModel(Integer.class, InputStream.class, resourceStreamFactory);
        registry.appendModel(intClass, AssetFileDescriptor.class, resourceFileFactory);
        registry.appendModel(Integer.class, AssetFileDescriptor.class, resourceFileFactory);
        registry.appendModel(intClass, Drawable.class, resourceDrawableFactory);
        registry.appendModel(Integer.class, Drawable.class, resourceDrawableFactory);
        registry.appendModel(Uri.class, InputStream.class, new ContextLoaderFactory(context, 9));
        registry.appendModel(Uri.class, AssetFileDescriptor.class, new ContextLoaderFactory(context, 8));
        ResourceFactory resourceUriFactory = new ResourceFactory(resources, 4);
        ResourceFactory resourceAssetFactory = new ResourceFactory(resources, 2);
        ResourceFactory resourceInputFactory = new ResourceFactory(resources, 3);
        registry.appendModel(Integer.class, Uri.class, resourceUriFactory);
        registry.appendModel(intClass, Uri.class, resourceUriFactory);
        registry.appendModel(Integer.class, AssetFileDescriptor.class, resourceAssetFactory);
        registry.appendModel(intClass, AssetFileDescriptor.class, resourceAssetFactory);
        registry.appendModel(Integer.class, InputStream.class, resourceInputFactory);
        registry.appendModel(intClass, InputStream.class, resourceInputFactory);
        registry.appendModel(String.class, InputStream.class, new ModelFactory(7));
        registry.appendModel(Uri.class, InputStream.class, new ModelFactory(7));
        registry.appendModel(String.class, InputStream.class, new IndexedFactory(8));
        registry.appendModel(String.class, ParcelFileDescriptor.class, new IndexedFactory(7));
        registry.appendModel(String.class, AssetFileDescriptor.class, new IndexedFactory(6));
        registry.appendModel(Uri.class, InputStream.class, new AssetLoaderFactory(context.getAssets(), 1));
        registry.appendModel(Uri.class, AssetFileDescriptor.class, new AssetLoaderFactory(context.getAssets(), 0));
        registry.appendModel(Uri.class, InputStream.class, new ContextLoaderFactory(context, 6));
        registry.appendModel(Uri.class, InputStream.class, new ContextLoaderFactory(context, 7));
        // MediaStore-backed Uri loaders are added only from API 29.
        if (sdk >= 29) {
            registry.appendModel(Uri.class, InputStream.class, new MediaStoreLoaderFactory(context, 1));
            registry.appendModel(Uri.class, ParcelFileDescriptor.class, new MediaStoreLoaderFactory(context, 0));
        }
        // Whether the ExperimentFlag key is present is passed to all three content-resolver
        // loaders.
        boolean flagEnabled = ((Map) experiments.entries).containsKey(ExperimentFlag.class);
        registry.appendModel(Uri.class, InputStream.class, new ContentResolverLoaderFactory(contentResolver, flagEnabled, 2));
        registry.appendModel(Uri.class, ParcelFileDescriptor.class, new ContentResolverLoaderFactory(contentResolver, flagEnabled, 1));
        registry.appendModel(Uri.class, AssetFileDescriptor.class, new ContentResolverLoaderFactory(contentResolver, flagEnabled, 0));
        registry.appendModel(Uri.class, InputStream.class, new IndexedFactory(15));
        registry.appendModel(URL.class, InputStream.class, new IndexedFactory(14));
        registry.appendModel(Uri.class, File.class, new ContextLoaderFactory(context, 5));
        registry.appendModel(GlideUrl.class, InputStream.class, new ModelFactory(21));
        registry.appendModel(bytesClass, ByteBuffer.class, new BufferCodec(1));
        registry.appendModel(bytesClass, InputStream.class, new BufferCodec(3));
        registry.appendModel(Uri.class, Uri.class, identityFactory);
        registry.appendModel(Drawable.class, Drawable.class, identityFactory);
        registry.appendDecoder("legacy_append", Drawable.class, Drawable.class, new ResourceDecoder(2));
        // Transcoders turn Bitmap into BitmapDrawable, and Bitmap, Drawable and FrameWrapper into
        // byte arrays; the Drawable transcoder reuses the Bitmap and frame transcoders.
        registry.registerTranscoder(Bitmap.class, BitmapDrawable.class, new ResourceFactory(resources, 0));
        registry.registerTranscoder(Bitmap.class, bytesClass, bitmapBytesTranscoder);
        registry.registerTranscoder(Drawable.class, bytesClass, new DrawableTranscoder(bitmapPool, bitmapBytesTranscoder, gifBytesTranscoder, 7));
        registry.registerTranscoder(FrameWrapper.class, bytesClass, gifBytesTranscoder);
        // ByteBuffer video-frame decoding, to Bitmap and to BitmapDrawable, is registered from API
        // 23.
        if (sdk >= 23) {
            VideoFrameDecoder bufferVideoDecoder = new VideoFrameDecoder(bitmapPool, new IndexedFactory(18));
            registry.appendDecoder("legacy_append", ByteBuffer.class, Bitmap.class, bufferVideoDecoder);
            registry.appendDecoder("legacy_append", ByteBuffer.class, BitmapDrawable.class, new ResourceDecoderWrapper(resources, bufferVideoDecoder));
        }
        Iterator iterator = modules.iterator();
        if (iterator.hasNext()) {
            iterator.next().getClass();
            throw new ClassCastException();
        }
        return registry;
    }

    /** 把偏好设置值编码为 {"t": 类型, "v": 值}，不支持的类型返回 null */
    public static final JSONObject encodePrefValue(Object value) throws JSONException {
        // Counterpart of applyPrefValue; the type codes written here are the ones it reads back.
        JSONObject object = new JSONObject();
        if (value instanceof Boolean) {
            object.put("t", "b");
            object.put("v", ((Boolean) value).booleanValue());
            return object;
        }
        if (value instanceof Long) {
            object.put("t", "l");
            object.put("v", ((Number) value).longValue());
            return object;
        }
        if (value instanceof Integer) {
            object.put("t", "i");
            object.put("v", ((Number) value).intValue());
            return object;
        }
        if (value instanceof Float) {
            object.put("t", "f");
            object.put("v", ((Number) value).floatValue());
            return object;
        }
        if (value instanceof String) {
            object.put("t", "s");
            object.put("v", value);
            return object;
        }
        // Set elements are turned into strings with String.valueOf, so a null element is stored as
        // "null".
        if (value instanceof Set) {
            object.put("t", "ss");
            Iterable iterable = (Iterable) value;
            ArrayList list = new ArrayList<>(CollectionUtils.sizeOrDefault(iterable, 10));
            for (Object element : iterable) {
                list.add(String.valueOf(element));
            }
            object.put("v", new JSONArray(list));
            return object;
        }
        // Doubles and every other type give null, so callers must skip such values rather than
        // store them.
        return null;
    }

    public static boolean equalsIgnoreCaseAscii(CharSequence charSequence, String upperCase) {
        int length = charSequence.length();
        // Identity short-circuits before any comparison.
        if (charSequence == upperCase) {
            return true;
        }
        if (length != upperCase.length()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char charAt = charSequence.charAt(i);
            char charAt2 = upperCase.charAt(i);
            if (charAt != charAt2) {
                // OR-ing 0x20 folds ASCII capitals to lowercase. Subtracting 'a' as a char wraps
                // anything below 'a' to a large value, so < 26 holds only for letters. 'Q' matches
                // 'q', but '@' and '`', which also differ only by 0x20, do not.
                char lowerCase = (char) ((charAt | ' ') - 'a');
                if (!(lowerCase < 26 && lowerCase == ((char) ((charAt2 | ' ') - 'a')))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String sanitizeBadge(String rawBadge) {
        // Two fixed labels are blanked so they never show as badges; every other text is returned
        // unchanged.
        if (rawBadge.equals("\u6295\u7a3f\u89c6\u9891") || rawBadge.equals("\u6295\u7a3f")) return "";
        return rawBadge;
    }

    /** 协议相对地址补全为 https */
    public static String toHttps(String url) {
        // Only strings starting with "//" get the "https:" prefix; strings with any scheme, or
        // none, are returned as is.
        return StringUtils3.startsWith(url, "//", false) ? "https:".concat(url) : url;
    }

    public EntryList decode(InputBuffer inputBuffer) {
        ByteBuffer byteBuffer = inputBuffer.buffer;
        // The buffer must sit at position 0, be array-backed and have array offset 0, so
        // parseSection can index the backing array from 0. Otherwise checkState throws before
        // parsing.
        Assertions.checkState(byteBuffer.position() == 0 && byteBuffer.hasArray() && byteBuffer.arrayOffset() == 0);
        return parseSection(inputBuffer, byteBuffer);
    }

    /**
     * Implemented by each subclass; it receives both the input buffer and its ByteBuffer, which
     * have already passed decode's checks.
     */
    public abstract EntryList parseSection(InputBuffer inputBuffer, ByteBuffer data);
}
