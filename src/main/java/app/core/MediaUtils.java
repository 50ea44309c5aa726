/*
 * Static helpers for a media player app, grouped around four jobs: splitting and resolving URL
 * strings, reading HTTP response bodies, rewriting DASH stream JSON into a manifest, and styling
 * or animating views for a gesture and action settings menu. parseUrlParts finds the index of each
 * part of a URL, parseUrlParts2 uses those indices to resolve a reference against a base, and
 * removeDotSegments2 tidies the merged path inside the same StringBuilder. updateActionItems and
 * updateSpeedBoostLabel restyle the same action rows, and the second reads the dimmed alpha that
 * the first sets, so it belongs after it. The speed boost preference "key_action_speed_boost" is
 * shared by updateSpeedBoostLabel, which displays it, and cycleSpeedBoost, which advances it
 * through SPEED_STEPS.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Gainmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.BTApp;
import com.elvetix.bt.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static members and constants; nothing here keeps per-instance state.
 */
public abstract class MediaUtils {

    /**
     * The four-byte Annex B start code that precedes each NAL unit in a raw H.264/HEVC byte
     * stream.
     */
    public static final byte[] ANNEX_B_START_CODE = {0, 0, 0, 1};

    /**
     * Indexed by the HEVC general_profile_space value 0..3; buildHevcCodecString puts the entry
     * right after "hvc1.", so space 0 adds nothing and spaces 1..3 add a letter. An index outside
     * 0..3 throws ArrayIndexOutOfBoundsException there.
     */
    public static final String[] HEVC_PROFILE_SPACES = {"", "A", "B", "C"};

    /**
     * Lazily supplied Boolean read by isHardwareDecodeSupported; built once in the static block
     * below and shared by every decode.
     */
    public static final DiskCacheSupplier SHARED_POOL;

    /**
     * Ascending speed cycle used by cycleSpeedBoost, which wraps from the last entry back to the
     * first.
     */
    public static final double[] SPEED_STEPS;

    static {
        Dispatch dispatch = new Dispatch(23);
        SHARED_POOL = new DiskCacheSupplier(dispatch);
        SPEED_STEPS = new double[]{1.25, 1.5, 1.75, 2.0, 2.5, 3.0};
    }

    public static Integer findHostEnd(String url) {
        int indexOfString = StringUtils2.indexOfString(url, "://", 0, false, 6);
        if (indexOfString < 0) {
            return null;
        }
        int i = indexOfString + 3;
        int indexOfChar = StringUtils2.indexOfChar(url, '/', i, 4);
        if (indexOfChar <= i) {
            return null;
        }
        return Integer.valueOf(indexOfChar);
    }

    /**
     * Returns the indices of the scheme colon, path start, query start and fragment start of the given URI.
     */
    public static int[] parseUrlParts(String str) {
        int[] iArr = new int[4];
        if (TextUtils.isEmpty(str)) {
            iArr[0] = -1;
            return iArr;
        }
        int length = str.length();
        int fragmentIndex = str.indexOf('#');
        // A '#' caps the range for every later search, so a '?' or '/' inside the fragment is
        // ignored.
        if (fragmentIndex != -1) {
            length = fragmentIndex;
        }
        int queryIndex = str.indexOf('?');
        // A missing '?', or one placed after the '#', means an empty query that starts where the
        // fragment starts.
        if (queryIndex == -1 || queryIndex > length) {
            queryIndex = length;
        }
        int firstSlash = str.indexOf('/');
        // A colon counts as the scheme separator only before the first '/' and before the query,
        // so "a/b:c" gets -1 here.
        int schemeLimit = firstSlash == -1 || firstSlash > queryIndex ? queryIndex : firstSlash;
        int schemeColon = str.indexOf(':');
        if (schemeColon > schemeLimit) {
            schemeColon = -1;
        }
        int pathIndex;
        // A "//" right after the colon (or at index 0 when there is no scheme, since schemeColon
        // is -1) marks an authority; the path then starts at the next '/' after it, or at the
        // query when none follows.
        if (schemeColon + 2 < queryIndex && str.charAt(schemeColon + 1) == '/' && str.charAt(schemeColon + 2) == '/') {
            pathIndex = str.indexOf('/', schemeColon + 3);
            if (pathIndex == -1 || pathIndex > queryIndex) {
                pathIndex = queryIndex;
            }
        } else {
            // Without an authority the path begins right after the colon, which for a relative
            // reference is index 0.
            pathIndex = schemeColon + 1;
        }
        iArr[0] = schemeColon;
        iArr[1] = pathIndex;
        iArr[2] = queryIndex;
        iArr[3] = length;
        return iArr;
    }

    public static boolean isStartTag(XmlPullParser xmlPullParser, String str) throws XmlPullParserException {
        return xmlPullParser.getEventType() == 2 && xmlPullParser.getName().equals(str);
    }

    public static boolean isEndTag(XmlPullParser xmlPullParser, String str) throws XmlPullParserException {
        return xmlPullParser.getEventType() == 3 && xmlPullParser.getName().equals(str);
    }

    public static String newerUrlIfDeadline(String str, String str2) {
        if (str2 != null && !str2.equals(str)) {
            Long currentDeadline = parseDeadline(str);
            Long newDeadline = parseDeadline(str2);
            if (currentDeadline == null || newDeadline == null || newDeadline > currentDeadline) {
                return str2;
            }
        }
        return null;
    }

    public static Long parseDeadline(String url) {
        UtilsKt.checkParameterIsNotNull("url", url);
        int queryStart = StringUtils2.indexOfChar(url, '?', 0, 6);
        if (queryStart >= 0) {
            String substring = url.substring(queryStart + 1);
            UtilsKt.checkNotNullParam("substring(...)", substring);
            for (String param : (List<String>) StringUtils2.splitByChars(substring, new char[]{'&'})) {
                if (StringUtils3.startsWith(param, "deadline=", false)) {
                    String substring2 = param.substring(9);
                    UtilsKt.checkNotNullParam("substring(...)", substring2);
                    return NumberParser.toLongOrNull(substring2);
                }
            }
        }
        return null;
    }

    /**
     * Resolves a reference URI against a base URI.
     */
    public static String parseUrlParts2(String str, String str2) {
        StringBuilder sb = new StringBuilder();
        if (str == null) {
            str = "";
        }
        if (str2 == null) {
            str2 = "";
        }
        int[] refParts = parseUrlParts(str2);
        // A reference with its own scheme is already absolute: it is copied as is and only its own
        // path is cleaned of dot segments.
        if (refParts[0] != -1) {
            sb.append(str2);
            removeDotSegments2(sb, refParts[1], refParts[2]);
            return sb.toString();
        }
        int[] baseParts = parseUrlParts(str);
        // An empty or fragment-only reference keeps the whole base up to its fragment and appends
        // the reference, so "" just strips the base fragment.
        if (refParts[3] == 0) {
            return sb.append(str, 0, baseParts[3]).append(str2).toString();
        }
        // A reference that starts with '?' replaces only the base query and fragment.
        if (refParts[2] == 0) {
            return sb.append(str, 0, baseParts[2]).append(str2).toString();
        }
        // A non-zero path start in a scheme-less reference means it began with "//", so only the
        // base scheme and colon are kept; the dot range is shifted by that kept prefix.
        if (refParts[1] != 0) {
            int baseLimit = baseParts[0] + 1;
            return removeDotSegments2(sb.append(str, 0, baseLimit).append(str2), refParts[1] + baseLimit, baseLimit + refParts[2]);
        }
        // An absolute-path reference replaces everything from the base path onward.
        if (str2.charAt(refParts[1]) == '/') {
            sb.append(str, 0, baseParts[1]).append(str2);
            int pathStart = baseParts[1];
            return removeDotSegments2(sb, pathStart, refParts[2] + pathStart);
        }
        if (baseParts[0] + 2 < baseParts[1] && baseParts[1] == baseParts[2]) {
            sb.append(str, 0, baseParts[1]).append('/').append(str2);
            int pathStart = baseParts[1];
            return removeDotSegments2(sb, pathStart, refParts[2] + pathStart + 1);
        }
        // Otherwise the reference is merged after the last '/' of the base path, searched from
        // just before the query. If the base path has no slash, the reference replaces the whole
        // path.
        int lastIndexOf = str.lastIndexOf('/', baseParts[2] - 1);
        int baseLimit;
        if (lastIndexOf == -1) {
            baseLimit = baseParts[1];
        } else {
            baseLimit = lastIndexOf + 1;
        }
        return removeDotSegments2(sb.append(str, 0, baseLimit).append(str2), baseParts[1], baseLimit + refParts[2]);
    }

    /**
     * Removes "." and ".." segments from the path between offset and limit.
     */
    public static String removeDotSegments2(StringBuilder builder, int offset, int limit) {
        // An empty or inverted range leaves the builder as it is.
        if (offset >= limit) {
            return builder.toString();
        }
        // A leading slash is stepped over so that ".." can never delete it; offset then also
        // serves as the lowest point that ".." may climb to.
        if (builder.charAt(offset) == '/') {
            offset++;
        }
        int pos = offset;
        int segmentStart = pos;
        // The loop runs up to limit inclusive so that a last segment with no trailing slash is
        // still checked.
        while (pos <= limit) {
            int nextSegmentStart;
            if (pos == limit) {
                nextSegmentStart = pos;
            } else {
                if (builder.charAt(pos) != '/') {
                    pos++;
                    continue;
                }
                nextSegmentStart = pos + 1;
            }
            // A "." segment is deleted together with its slash, and scanning restarts at the same
            // segmentStart; limit shrinks by the removed length so it keeps pointing at the end of
            // the path.
            if (pos == segmentStart + 1 && builder.charAt(segmentStart) == '.') {
                builder.delete(segmentStart, nextSegmentStart);
                limit -= nextSegmentStart - segmentStart;
            } else {
                if (pos == segmentStart + 2 && builder.charAt(segmentStart) == '.' && builder.charAt(segmentStart + 1) == '.') {
                    // For "..", the search starts two characters back to skip the slash just
                    // before "..", which finds the start of the previous segment. That segment and
                    // the ".." are removed, but never below offset, so "/../a" becomes "/a" and
                    // "a/./b/../c" becomes "a/c".
                    pos = builder.lastIndexOf("/", segmentStart - 2) + 1;
                    int removeFrom = pos > offset ? pos : offset;
                    builder.delete(removeFrom, nextSegmentStart);
                    limit -= nextSegmentStart - removeFrom;
                } else {
                    pos++;
                }
                segmentStart = pos;
            }
            pos = segmentStart;
        }
        return builder.toString();
    }

    /**
     * Resolves the reference with parseUrlParts2 and parses the resulting string.
     */
    public static Uri resolveUri(String str, String str2) {
        return Uri.parse(parseUrlParts2(str, str2));
    }

    public static String extractHost(String url) {
        UtilsKt.checkParameterIsNotNull("url", url);
        Integer hostEnd = findHostEnd(url);
        if (hostEnd == null) {
            return null;
        }
        int intValue = hostEnd.intValue();
        int indexOfChar = StringUtils2.indexOfChar(url, '?', intValue, 4);
        String substring = indexOfChar < 0 ? url.substring(intValue) : url.substring(intValue, indexOfChar);
        UtilsKt.checkNotNullParam("substring(...)", substring);
        return substring;
    }

    /**
     * Looks up the helper registered for this activity in the app's activityHandlers map and calls
     * its show method. Nothing happens when the application isn't a BTApp or no helper is
     * registered.
     */
    public static void releaseActivityHelper(Activity activity) {
        UtilsKt.checkParameterIsNotNull("activity", activity);
        Application application = activity.getApplication();
        BTApp app = application instanceof BTApp ? (BTApp) application : null;
        if (app != null) {
            ClockOverlay helper = (ClockOverlay) app.activityHandlers.get(activity);
            if (helper != null) {
                helper.show();
            }
        }
    }

    /**
     * Drops the activity from the app's pendingActivities; nothing happens for a non-BTApp
     * application or an activity that isn't listed.
     */
    public static void untrackActivity(Activity activity) {
        Application application = activity.getApplication();
        BTApp app = application instanceof BTApp ? (BTApp) application : null;
        if (app != null && app.pendingActivities.contains(activity)) {
            app.pendingActivities.remove(activity);
        }
    }

    /**
     * Copies the bitmap into an immutable HARDWARE bitmap. An ALPHA_8 gainmap is first replaced
     * with the result of GainmapFixer.fix, which changes the source bitmap itself.
     */
    public static Bitmap toHardwareBitmap(Bitmap bitmap) {
        Gainmap gainmap = bitmap.getGainmap();
        if (gainmap != null && gainmap.getGainmapContents().getConfig() == Bitmap.Config.ALPHA_8) {
            bitmap.setGainmap(GainmapFixer.fix(gainmap));
        }
        // copy returns a new bitmap, so the caller still owns the source; decodeBitmap recycles it
        // right after this call.
        return bitmap.copy(Bitmap.Config.HARDWARE, false);
    }

    /**
     * Takes the authority up to its first '.', then the text after the last '-' in it:
     * "ab-cd.host" gives "cd", and "abc.host" gives "abc".
     */
    public static String nameFromAuthority(String authority) {
        UtilsKt.checkParameterIsNotNull("authority", authority);
        String host = StringUtils2.substringBefore(authority, '.');
        return StringUtils2.substringAfterLast(host, '-', host);
    }

    public static String extractDomain(String str) {
        Integer findHostEnd = findHostEnd(str);
        if (findHostEnd == null) {
            return null;
        }
        int intValue = findHostEnd.intValue();
        String substring = str.substring(StringUtils2.indexOfString(str, "://", 0, false, 6) + 3, intValue);
        UtilsKt.checkNotNullParam("substring(...)", substring);
        return substring;
    }

    /**
     * Reads the whole response body. The stream is closed on both paths: on failure
     * closeAndSuppress closes it and attaches any close error to the original throwable, which is
     * then rethrown.
     */
    public static final byte[] readBytes(HttpURLConnection conn) throws IOException {
        InputStream is = conn.getInputStream();
        byte[] data;
        try {
            UtilsKt.checkNotNull(is);
            data = BaseModel.readAllBytes(is);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                Closer.closeAndSuppress(is, th);
            }
        }
        is.close();
        return data;
    }

    /**
     * Reads the response body as UTF-8 text through an 8192-char buffer. The stream is closed on
     * success and on failure, as in readBytes.
     */
    public static final String readText(HttpURLConnection connection) {
        try {
            InputStream inputStream = connection.getInputStream();
            String readText;
            try {
                UtilsKt.checkNotNull(inputStream);
                Charset charset = TextCharsets.utf8;
                InputStreamReader reader = new InputStreamReader(inputStream, charset);
                readText = BiliUtil.readAll(new BufferedReader(reader, 8192));
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    Closer.closeAndSuppress(inputStream, th);
                }
            }
            inputStream.close();
            return readText;
        } catch (Throwable thrown) {
            // Any failure, including a checked IOException, is rethrown unchanged and unwrapped
            // through sneakyThrow, which is why this method declares no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns null when the connection has no error stream, for example after a successful
     * response; otherwise the error body is read as UTF-8 and the stream is closed.
     */
    public static final String readErrorText(HttpURLConnection connection) throws IOException {
        InputStream errorStream = connection.getErrorStream();
        if (errorStream == null) {
            return null;
        }
        String errBody;
        try {
            Charset charset = TextCharsets.utf8;
            InputStreamReader reader = new InputStreamReader(errorStream, charset);
            errBody = BiliUtil.readAll(new BufferedReader(reader, 8192));
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                Closer.closeAndSuppress(errorStream, th);
            }
        }
        errorStream.close();
        return errBody;
    }

    public static String fileNameFromUrl(String input) {
        String noQuery = extractHost(input);
        String urlNoQuery = noQuery != null ? noQuery : input;
        String afterSlash = StringUtils2.substringAfterLast(urlNoQuery, '/', urlNoQuery);
        String afterHyphen = StringUtils2.substringAfterLast(afterSlash, '-', afterSlash);
        return StringUtils2.substringBefore(afterHyphen, '.');
    }

    /**
     * Builds a bold "Lv" badge from data.level_info.current_level. Null data, a missing object or
     * a negative level returns null instead of a view.
     */
    public static TextView createLevelBadge(Context ctx, JSONObject data) {
        int lvInt = -1;
        if (data != null) {
            JSONObject levelInfo = data.optJSONObject("level_info");
            if (levelInfo != null) {
                lvInt = levelInfo.optInt("current_level", -1);
            }
        }
        if (lvInt < 0) {
            return null;
        }
        TextView dp = new TextView(ctx);
        dp.setText("Lv" + lvInt);
        // Colour tiers: 6 and above, exactly 5, and 3 to 4 each get their own colour; levels 0 to
        // 2 keep the first value.
        int textColor = -4473925;
        if (lvInt >= 6) {
            textColor = -41892;
        } else if (lvInt == 5) {
            textColor = -28159;
        } else if (lvInt >= 3) {
            textColor = -16732436;
        }
        dp.setTextColor(textColor);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 14.0), dp);
        dp.setTypeface(Typeface.DEFAULT_BOLD);
        return dp;
    }

    /**
     * Restyles the settings menu in three passes: the master rows (category and region cells),
     * then each master row's current-action label and icon, and finally the action rows for the
     * selected category. It reads the selection from both MutableInts, and it can also write
     * selectedIndex.
     */
    public static final void updateActionItems(MutableInt selectedCategory, MutableInt selectedIndex, List<MasterRow> masterCells, int themeColor, float density, Activity activity, List<ActionRow> actionRows) {
        int currentCategory = selectedCategory.value;
        // Categories 4 and 5 don't use a sub-index, so the selected index is forced to 0 before
        // any pass reads it.
        if (currentCategory == 4 || currentCategory == 5) {
            selectedIndex.value = 0;
        }
        int i = selectedCategory.value;
        int i2 = selectedIndex.value;
        for (MasterRow masterRow : masterCells) {
            int lockColor = -167772161;
            Integer num = masterRow.gesture;
            Integer num2 = masterRow.region;
            View cell = masterRow.cell;
            // A row counts as selected when its gesture matches the category or its region matches
            // the index; a row may have either field null.
            boolean z2 = (num != null && num.intValue() == i) || (num2 != null && num2.intValue() == i2);
            // Focus is read before the focusable flags change below, so a cell that is about to be
            // disabled is still styled as focused on this pass.
            boolean cellFocused = cell.hasFocus();
            // In categories 4 and 5 only the region row 0 and rows without a region stay enabled;
            // the others fade to 0.4 alpha and stop taking focus or clicks.
            boolean z3 = !(num2 != null && (i == 4 || i == 5) && num2.intValue() != 0);
            cell.setAlpha(z3 ? 1.0f : 0.4f);
            cell.setFocusable(z3);
            cell.setFocusableInTouchMode(z3);
            cell.setClickable(z3);
            Number gestureNumber = masterRow.gesture;
            boolean lockVisible = gestureNumber != null && AppPrefs.isGestureLocked(gestureNumber.intValue());
            TextView label = masterRow.label;
            ImageView led = masterRow.lockView;
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(density * 8.0f);
            int backgroundColor;
            if (cellFocused) {
                // The light theme uses a fixed 0.88 alpha over the theme colour; otherwise the
                // video card alpha preference is used, scaled to 0..255.
                double alpha = AppPrefs.isLightTheme() ? 0.88 : AppPrefs.videoCardThemeAlpha();
                backgroundColor = Color.argb((int) (255.0 * alpha), Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor));
            } else if (z2) {
                backgroundColor = AppPrefs.isLightTheme() ? 520093696 : 872415231;
            } else {
                backgroundColor = 0;
            }
            background.setColor(backgroundColor);
            cell.setBackground(background);
            int textColor;
            if (!cellFocused) {
                if (!z2) {
                    textColor = AppPrefs.isLightTheme() ? -1728053248 : -905969665;
                } else {
                    textColor = AppPrefs.isLightTheme() ? -570425344 : -167772161;
                }
            } else {
                textColor = -167772161;
            }
            label.setTextColor(textColor);
            label.setTypeface(z2 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (led != null) {
                // 0 and 4 are View.VISIBLE and View.INVISIBLE; INVISIBLE keeps the lock icon's
                // space so labels don't shift.
                led.setVisibility(lockVisible ? 0 : 4);
            }
            if (led != null) {
                // The lock tint follows the same focused, selected and normal precedence as the
                // label; a selected row in the dark theme keeps the colour set at the top of the
                // loop.
                if (cellFocused) {
                    lockColor = -167772161;
                } else if (z2) {
                    if (AppPrefs.isLightTheme()) {
                        lockColor = -570425344;
                    }
                } else {
                    lockColor = AppPrefs.isLightTheme() ? 1929379840 : -1375731713;
                }
                led.setColorFilter(new PorterDuffColorFilter(lockColor, PorterDuff.Mode.SRC_IN));
            }
        }
        // Second pass: shows the action currently bound to each gesture row.
        int featureMode = selectedCategory.value;
        int i4 = selectedIndex.value;
        for (MasterRow masterRow2 : masterCells) {
            Integer num3 = masterRow2.gesture;
            if (num3 != null) {
                int gesture = num3;
                // Only the row of the current category reads the action at the selected sub-index;
                // other rows, and categories 4 and 5, read sub-index 0.
                int subIndex = gesture != 4 && gesture != 5 && gesture == featureMode ? i4 : 0;
                int gestureAction = AppPrefs.touchAction(gesture, subIndex);
                CurrentValueCell currentValueCell = masterRow2.valueCell;
                if (currentValueCell != null) {
                    // The action number indexes actionLabelIds directly, so touchAction must
                    // return a value inside that array.
                    currentValueCell.label.setText(activity.getString(ActionLabels.actionLabelIds[gestureAction]));
                    ImageView imageView = currentValueCell.icon;
                    int iconColor = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
                    int iconRes = R.drawable.ic_danmaku;
                    // Action 3, 15 and any other value listed without its own icon keep the
                    // ic_danmaku default; a value with no case gets 0 and its icon is cleared.
                    switch (gestureAction) {
                        case 1:
                            iconRes = R.drawable.ic_player_controls;
                            break;
                        case 2:
                            iconRes = R.drawable.ic_play;
                            break;
                        case 3:
                        case 15:
                            break;
                        case 4:
                            iconRes = R.drawable.ic_closed_caption;
                            break;
                        case 5:
                            iconRes = R.drawable.ic_speed;
                            break;
                        case 6:
                            iconRes = R.drawable.ic_image;
                            break;
                        case 7:
                            iconRes = R.drawable.ic_settings_gear;
                            break;
                        case 8:
                            iconRes = R.drawable.ic_playlist;
                            break;
                        case 9:
                            iconRes = R.drawable.ic_comment;
                            break;
                        case 10:
                            iconRes = R.drawable.ic_person;
                            break;
                        case 11:
                            iconRes = R.drawable.ic_expand_more;
                            break;
                        case 12:
                            iconRes = R.drawable.ic_thumb_up;
                            break;
                        case 13:
                            iconRes = R.drawable.ic_skip_previous;
                            break;
                        case 14:
                            iconRes = R.drawable.ic_skip_next;
                            break;
                        case 16:
                            iconRes = R.drawable.ic_brightness;
                            break;
                        case 17:
                            iconRes = R.drawable.ic_audiotrack;
                            break;
                        case 18:
                            iconRes = R.drawable.ic_fast_rewind;
                            break;
                        case 19:
                            iconRes = R.drawable.ic_fast_forward;
                            break;
                        default:
                            iconRes = 0;
                            break;
                    }
                    if (iconRes == 0) {
                        imageView.setImageDrawable(null);
                        imageView.setColorFilter(null);
                        // continue skips the tint for this row only; later rows are still updated.
                        continue;
                    }
                    imageView.setImageResource(iconRes);
                    imageView.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
                }
            }
        }
        // Third pass: marks the action rows against the action bound to the selected category and
        // index.
        int i9 = selectedCategory.value;
        int i10 = selectedIndex.value;
        int i11 = AppPrefs.touchAction(i9, i10);
        boolean categoryLocked = AppPrefs.isGestureLocked(i9);
        for (ActionRow actionRow : actionRows) {
            // A locked category shows no row as chosen, even one whose action matches.
            boolean action = !categoryLocked && actionRow.action == i11;
            View container = actionRow.container;
            boolean item = container.hasFocus();
            // The 0.4 alpha set here is what updateSpeedBoostLabel later reads to tell that a row
            // is disabled.
            container.setAlpha(categoryLocked ? 0.4f : 1.0f);
            if (categoryLocked) {
                container.setFocusable(false);
                container.setFocusableInTouchMode(false);
                container.setClickable(false);
            } else {
                ViewUtils.makeFocusable(container);
                container.setClickable(true);
            }
            boolean isItem = !categoryLocked && item;
            Drawable drawable = container.getBackground();
            // Only a GradientDrawable background is recoloured; the row must already have one,
            // because none is created here.
            GradientDrawable gradientDrawable = drawable instanceof GradientDrawable ? (GradientDrawable) drawable : null;
            if (gradientDrawable != null) {
                int bg;
                if (isItem) {
                    double alpha = AppPrefs.isLightTheme() ? 0.88 : AppPrefs.videoCardThemeAlpha();
                    bg = Color.argb((int) (alpha * 255.0), Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor));
                } else if (action) {
                    bg = AppPrefs.isLightTheme() ? 520093696 : 872415231;
                } else {
                    bg = 0;
                }
                gradientDrawable.setColor(bg);
            }
            // The radio ring is filled when the row is the chosen action and turns to the focus
            // colour while the row has focus.
            setCircleBackgroundInset(actionRow.radio, density, themeColor, action, !categoryLocked && item);
            TextView rowLabel = actionRow.label;
            int labelColor;
            if (!categoryLocked && item) {
                labelColor = -167772161;
            } else if (!categoryLocked && action) {
                labelColor = themeColor;
            } else {
                labelColor = AppPrefs.isLightTheme() ? -1728053248 : -905969665;
            }
            rowLabel.setTextColor(labelColor);
        }
    }

    /**
     * Refreshes the first action row whose action is 8 (the speed boost row) and every key row
     * whose value getter returns 8. It returns without changes when no such action row exists. Run
     * it after updateActionItems, since the disabled state comes from the alpha that method sets.
     */
    public static final void updateSpeedBoostLabel(List<ActionRow> actionCells, List<KeyRowViews> rows, MutableInt selSettingIdx, int themeColor, Activity activity) {
        ActionRow speedCell = null;
        for (ActionRow cell : actionCells) {
            if (cell.action == 8) {
                speedCell = cell;
                break;
            }
        }
        if (speedCell == null) {
            return;
        }
        ImageView leftArrow = speedCell.speedTriangleLeft;
        View cellView = speedCell.container;
        TextView valueView = speedCell.speedValueView;
        // The stored speed boost, defaulting to 2.0 when the preference is unset; the same value
        // is written to the action cell and to each matching key row.
        double d = AppPrefs.getDoublePref(2.0d, "key_action_speed_boost");
        if (valueView != null) {
            valueView.setText(formatSpeed(d));
        }
        boolean hasFocus = cellView.hasFocus();
        // An alpha below 1 means updateActionItems dimmed the row for a locked category.
        boolean enabled = cellView.getAlpha() >= 1.0f;
        KeyRowViews selectedRow = (KeyRowViews) ListUtils.getOrNull(selSettingIdx.value, rows);
        // A null row at the selected setting index counts as not selected.
        boolean speedSelected = selectedRow != null
                && ((Number) selectedRow.info.valueGetter.invoke()).intValue() == 8;
        // Colour precedence: focus first, then disabled, then not selected; only a selected,
        // enabled, unfocused cell keeps the theme colour.
        int color = themeColor;
        if (hasFocus) {
            color = -167772161;
        } else if (!enabled) {
            if (AppPrefs.isLightTheme()) {
                color = 1107296256;
            } else {
                color = 1560281087;
            }
        } else if (!speedSelected) {
            if (AppPrefs.isLightTheme()) {
                color = -1728053248;
            } else {
                color = -905969665;
            }
        }
        if (valueView != null) {
            valueView.setTextColor(color);
        }
        ImageView rightArrow = speedCell.speedTriangleRight;
        // The arrows are tinted only when both exist, so a cell with one arrow keeps its old tint.
        if (rightArrow != null && leftArrow != null) {
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
            rightArrow.setColorFilter(new PorterDuffColorFilter(color, mode));
            leftArrow.setColorFilter(new PorterDuffColorFilter(color, mode));
        }
        for (KeyRowViews row : rows) {
            if (((Number) row.info.valueGetter.invoke()).intValue() == 8) {
                TextView label = row.valueLabel;
                String string = activity.getString(R.string.settings_playback_long_press_speed);
                UtilsKt.checkNotNullParam("getString(...)", string);
                // Key row labels read as the localized title, two spaces, then the formatted
                // speed, for example "... 2x".
                label.setText(string + "  " + formatSpeed(d));
            }
        }
    }

    /**
     * Builds one master menu cell: a horizontal row with a weighted single-line label and, when
     * lockable, a 15dp lock icon. All sizes are dp values multiplied by the density f, so f = 2
     * gives a 76px minimum height and 20px/12px padding.
     */
    public static MasterCell createMenuItem(Activity activity, String str, float f, boolean lockable) {
        LinearLayout linearLayout = UiHelper.newLayoutWithGravity(activity, 0, 16);
        linearLayout.setMinimumHeight((int) (38 * f));
        int i = (int) (10 * f);
        int i2 = (int) (6 * f);
        linearLayout.setPadding(i, i2, i, i2);
        ViewUtils.makeFocusable(linearLayout);
        linearLayout.setFocusableInTouchMode(true);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The background starts fully transparent; updateActionItems replaces it later with a
        // coloured GradientDrawable.
        DrawableUtils.applyCornerRadius(f, 8.0f, gradientDrawable, 0);
        linearLayout.setBackground(gradientDrawable);
        TextView textView = new TextView(activity);
        textView.setText(str);
        textView.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
        textView.setTextSize(2, (float) (AppPrefs.appFontScale() * 18.0));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        ImageView imageView = null;
        if (lockable) {
            imageView = new ImageView(activity);
            imageView.setImageResource(R.drawable.ic_lock);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The lock starts INVISIBLE so the label width is the same whether or not the gesture
            // is locked; a null icon is passed on when lockable is false.
            imageView.setVisibility(View.INVISIBLE);
            int i3 = (int) (15 * f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(i3, i3);
            layoutParams.leftMargin = i2;
            linearLayout.addView(imageView, layoutParams);
        }

        return new MasterCell(imageView, linearLayout, textView);
    }

    /**
     * Bold, centred section title whose colour and scaled 16sp size follow the current theme and
     * font scale preferences.
     */
    public static TextView createTitleView(Activity activity, String str) {
        TextView createTextView = DrawableUtils.createTextView(activity, str);
        createTextView.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        createTextView.setTextSize(2, (float) (AppPrefs.appFontScale() * 16.0));
        createTextView.setTypeface(Typeface.DEFAULT_BOLD);
        createTextView.setGravity(Gravity.CENTER);
        return createTextView;
    }

    /**
     * Builds an outlined chip "name level" from data.fans_detail. It returns null when data or
     * fans_detail is missing or medal_name is empty; a missing level shows as 0.
     */
    public static TextView createFansMedal(Context context, float dp, JSONObject data) {
        JSONObject fansDetail = data != null ? data.optJSONObject("fans_detail") : null;
        if (fansDetail == null) {
            return null;
        }
        String medalName = fansDetail.optString("medal_name", "");
        UtilsKt.checkNotNull(medalName);
        if (medalName.length() == 0) {
            return null;
        }
        TextView label = new TextView(context);
        label.setText(medalName + " " + fansDetail.optInt("level", 0));
        label.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 14.0), label);
        // 4dp horizontal and 1dp vertical padding; the 1dp value also sets the stroke width.
        int h = (int) (4 * dp);
        int tb = (int) (1 * dp);
        GradientDrawable bg = DrawableUtils.setPaddedBackground(label, h, tb, h, tb);
        bg.setCornerRadius(3 * dp);
        bg.setStroke(tb, AppPrefs.isLightTheme() ? 520093696 : 872415231);
        bg.setColor(AppPrefs.isLightTheme() ? 218103808 : 452984831);
        label.setBackground(bg);
        return label;
    }

    /**
     * Makes the view clickable and routes clicks and touches to onClick. The touch listener shares
     * the mutable down position and time holders created here, so they persist across events of
     * one gesture.
     */
    public static final void setupTouchListener(View view, Integer selectedBg, Integer unselectedBg, ValueTransform onClick) {
        UtilsKt.checkParameterIsNotNull("<this>", view);
        view.setClickable(true);
        view.setOnClickListener(new ClickDispatcher(3, onClick));
        int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        FloatValue downX = new FloatValue();
        FloatValue downY = new FloatValue();
        SerializableLong downTime = new SerializableLong();
        boolean leanback = isLeanbackView(view);
        // Press tinting needs both colours and a non-leanback device; on leanback the listener is
        // still installed but told not to tint.
        boolean tintOnTouch = selectedBg != null && unselectedBg != null && !leanback;
        view.setOnTouchListener(new TouchGestureListener(tintOnTouch, selectedBg, unselectedBg, downX, downY, downTime, leanback, touchSlop, onClick));
    }

    /**
     * Prefers "baseUrl", then "base_url", and returns "" when neither exists or the object is
     * null, so callers never get null.
     */
    public static String getBaseUrl(JSONObject object) {
        String url;
        if (object != null) {
            url = object.optString("baseUrl", object.optString("base_url", ""));
        } else {
            url = null;
        }
        if (url == null) {
            return "";
        }
        return url;
    }

    /**
     * Builds a media3 DataSpec for one byte range of a DASH representation, resolved against the
     * given base URL.
     */
    public static androidx.media3.datasource.DataSpec buildDataRequest(androidx.media3.exoplayer.dash.manifest.Representation representation, String baseUrl, androidx.media3.exoplayer.dash.manifest.RangedUri range, int flags) {
        Uri uri = range.resolveUri(baseUrl);
        long start = range.start;
        long length = range.length;
        String cacheKey = representation.getCacheKey();
        // Without a representation cache key, the key is the range resolved against the
        // representation's first base URL, so the key stays the same whatever baseUrl the request
        // itself uses.
        String key = cacheKey == null
                ? range.resolveUri(representation.baseUrls.get(0).url).toString()
                : cacheKey;
        java.util.Objects.requireNonNull(uri, "The uri must be set.");
        return new androidx.media3.datasource.DataSpec.Builder().setUri(uri).setPosition(start).setLength(length)
                .setKey(key).setFlags(flags).build();
    }

    /**
     * Example: space 0, main tier, profile 1, flags 6, constraints {0x90, 0, 0, 0, 0, 0}, level 93
     * give "hvc1.1.6.L93.90".
     */
    public static String buildHevcCodecString(int profileSpace, boolean highTier, int profileIdc, int compatibilityFlags, int[] constraintBytes, int levelIdc) {
        Object[] args = {HEVC_PROFILE_SPACES[profileSpace], profileIdc, compatibilityFlags, highTier ? 'H' : 'L', levelIdc};
        int sdkInt = Build.VERSION.SDK_INT;
        // Locale.US keeps the hex digits and numbers ASCII whatever the device locale is.
        String prefix = String.format(Locale.US, "hvc1.%s%d.%X.%c%d", args);
        StringBuilder builder = new StringBuilder(prefix);
        int length;
        // Trailing zero constraint bytes are omitted.
        for (length = constraintBytes.length; length > 0 && constraintBytes[length - 1] == 0; length--) {
        }
        for (int i = 0; i < length; i++) {
            builder.append(String.format(".%02X", Integer.valueOf(constraintBytes[i])));
        }
        return builder.toString();
    }

    /**
     * Turns a failed format check into a malformed-container ParserException carrying the message
     * and no cause.
     */
    public static void checkParse(String message, boolean expression) throws androidx.media3.common.ParserException {
        if (!expression) {
            throw androidx.media3.common.ParserException.createForMalformedContainer(message, null);
        }
    }

    /**
     * Bounds are checked before order: from 2, to 5, size 4 throws IndexOutOfBoundsException; from
     * 3, to 1, size 4 throws IllegalArgumentException. fromIndex == toIndex is an allowed empty
     * range.
     */
    public static void checkRangeIndexes(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException(DrawableUtils.messageBuilder("fromIndex: ", fromIndex, ", toIndex: ", toIndex, ", size: ").append(size)
                    .toString());
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException(DrawableUtils.rangeMessage(fromIndex, toIndex, "fromIndex: ", " > toIndex: "));
        }
    }

    /**
     * matcher.find(from) resets the matcher and searches from that index; null means no match at
     * or after it.
     */
    public static RegexMatch findMatch(Matcher matcher, int from, CharSequence input) {
        if (!matcher.find(from)) {
            return null;
        }
        return new RegexMatch(matcher, input);
    }

    /**
     * Only API 34 decodes that ask for a HARDWARE config consult the shared flag; every other case
     * returns false.
     */
    public static boolean isHardwareDecodeSupported(BitmapFactory.Options opt) {
        return Build.VERSION.SDK_INT == 34 && opt.inPreferredConfig == Bitmap.Config.HARDWARE
                ? ((Boolean) SHARED_POOL.get()).booleanValue()
                : false;
    }

    /**
     * Plays a transition on a view whose content is about to change: the current look is drawn
     * into a snapshot ImageView laid over it, and then the snapshot and the view are animated
     * according to the preferred mode. Mode 0, an unlaid-out view (width or height 0) or a parent
     * that isn't a ViewGroup skips it all.
     */
    public static final void animateViewSwitch(View view, int direction) {
        UtilsKt.checkParameterIsNotNull("<this>", view);
        int mode = AppPrefs.transitionAnimationMode();
        if (mode == 0 || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        ViewParent parent = view.getParent();
        ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (group == null) {
            return;
        }

        final ValueHolder snapshotHolder = new ValueHolder();
        // The snapshot is found by tag so that repeated switches reuse one overlay; its running
        // animation is cancelled and its translation reset first.
        View existing = group.findViewWithTag("transition_snapshot");
        snapshotHolder.value = existing;

        if (existing != null) {
            ((ImageView) existing).animate().cancel();
            ((ImageView) snapshotHolder.value).setTranslationX(0.0f);
        } else {
            ImageView snapshot = new ImageView(view.getContext());
            snapshot.setTag("transition_snapshot");
            snapshot.setScaleType(ImageView.ScaleType.FIT_XY);
            snapshotHolder.value = snapshot;
            // A new snapshot matches the view's size and position through FrameLayout margins
            // taken from the view's current left and top.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
            params.leftMargin = view.getLeft();
            params.topMargin = view.getTop();
            group.addView(snapshot, params);
        }

        // Stops any earlier animation on the view and clears its translation and scale, so the
        // snapshot captures the view in its rest state.
        view.animate().cancel();
        view.setTranslationX(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);

        Drawable drawable = ((ImageView) snapshotHolder.value).getDrawable();
        BitmapDrawable bitmapDrawable = drawable instanceof BitmapDrawable ? (BitmapDrawable) drawable : null;
        Bitmap bitmap = bitmapDrawable != null ? bitmapDrawable.getBitmap() : null;
        // The old snapshot bitmap is erased and reused when it is live and the same size;
        // otherwise it is recycled and a new ARGB_8888 bitmap is made.
        boolean reuse = bitmap != null
                && !bitmap.isRecycled()
                && bitmap.getWidth() == view.getWidth()
                && bitmap.getHeight() == view.getHeight();
        if (reuse) {
            bitmap.eraseColor(0);
        } else {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            UtilsKt.checkNotNull(bitmap);
        }

        // The snapshot holds the view as it looks now, so the new content must be set after this
        // call to be seen behind the leaving snapshot.
        view.draw(new Canvas(bitmap));
        ((ImageView) snapshotHolder.value).setImageBitmap(bitmap);
        ((ImageView) snapshotHolder.value).setAlpha(1.0f);
        ((ImageView) snapshotHolder.value).setVisibility(View.VISIBLE);
        ((ImageView) snapshotHolder.value).bringToFront();

        // Every mode uses the same fade-in duration preference.
        long duration = (long) AppPrefs.transitionFadeInMs();
        if (mode != 1) {
            if (mode == 2) {
                // Slide mode: with width 1000 and direction 1 the snapshot moves to -1000 while
                // the view slides from 1000 to 0; direction -1 mirrors this.
                float offset = (float) view.getWidth() * direction;
                ((ImageView) snapshotHolder.value).animate()
                        .translationX(-offset)
                        .setDuration(duration)
                        .withEndAction(new TransitionEndAction(snapshotHolder, 1))
                        .start();
                view.setTranslationX(offset);
                view.animate()
                        .translationX(0.0f)
                        .setDuration(duration)
                        .start();
                return;
            }
            // Mode 3 fades the snapshot out while the view fades in and grows from 95% to full
            // size; mode 1 below only fades the snapshot over the unchanged view.
            if (mode == 3) {
                ((ImageView) snapshotHolder.value).animate()
                        .alpha(0.0f)
                        .setDuration(duration)
                        .withEndAction(new TransitionEndAction(snapshotHolder, 2))
                        .start();
                view.setAlpha(0.0f);
                view.setScaleX(0.95f);
                view.setScaleY(0.95f);
                view.animate()
                        .alpha(1.0f)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(duration)
                        .start();
                return;
            }
            return;
        }

        ((ImageView) snapshotHolder.value).animate()
                .alpha(0.0f)
                .setDuration(duration)
                .withEndAction(new TransitionEndAction(snapshotHolder, 0))
                .start();
    }

    /**
     * Decodes normally unless this is the API 34 HARDWARE case. There an image that reports alpha
     * is decoded in software and then copied to a hardware bitmap.
     */
    public static Bitmap decodeBitmap(InputStream bitmapStream, BitmapFactory.Options opt, ImageReader stream) {
        if (Build.VERSION.SDK_INT != 34 || !isHardwareDecodeSupported(opt)) {
            return BitmapFactory.decodeStream(bitmapStream, null, opt);
        }

        boolean hasAlpha;
        try {
            // A failure while reading the alpha flag is treated as no alpha, so the stream is
            // decoded directly with the caller's options.
            hasAlpha = stream.hasAlpha();
            Log.isLoggable("GlideBitmapFactory", 2);
        } catch (IOException e) {
            Log.isLoggable("GlideBitmapFactory", 2);
            hasAlpha = false;
        }

        if (!hasAlpha) {
            return BitmapFactory.decodeStream(bitmapStream, null, opt);
        }
        Jl.i("", opt.inPreferredConfig == Bitmap.Config.HARDWARE);
        // Decode in software first, then copy into a hardware bitmap.
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap currentBitmap = null;
        try {
            // A null decode returns null; the finally block still restores the options.
            currentBitmap = BitmapFactory.decodeStream(bitmapStream, null, opt);
            if (currentBitmap == null) {
                return null;
            }
            return toHardwareBitmap(currentBitmap);
        } finally {
            if (currentBitmap != null) {
                currentBitmap.recycle();
            }
            // The options object belongs to the caller, so its HARDWARE config is restored; the
            // software bitmap is recycled because toHardwareBitmap returned a separate copy.
            opt.inPreferredConfig = Bitmap.Config.HARDWARE;
        }
    }

    /**
     * Linear scan with an exact, case-sensitive name match; the first match wins, and a missing
     * attribute gives null.
     */
    public static String getAttributeValue(XmlPullParser parser, String attributeName) {
        int attrCount = parser.getAttributeCount();
        for (int idx = 0; idx < attrCount; idx++) {
            if (parser.getAttributeName(idx).equals(attributeName)) {
                return parser.getAttributeValue(idx);
            }
        }
        return null;
    }

    /**
     * Returns the global app instance; while it is unset, throwUninitialized reports the
     * "instance" property instead of returning null.
     */
    public static BTApp getApp() {
        BTApp app = BTApp.instance;
        if (app == null) {
            UtilsKt.throwUninitialized("instance");
            throw null;
        }
        return app;
    }

    /**
     * True where the device reports no battery (most TV boxes): the sticky battery broadcast is
     * missing, says none is present, or carries no level.
     */
    public static boolean isBatteryUnavailable(View view) {
        try {
            // A null receiver only reads the sticky battery broadcast, so nothing stays
            // registered.
            android.content.Intent battery = view.getContext().registerReceiver(null,
                    new android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
            return battery == null || !battery.getBooleanExtra(android.os.BatteryManager.EXTRA_PRESENT, false)
                    || battery.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1) < 0;
        } catch (RuntimeException e) {
            return true;
        }
    }

    /**
     * Leanback check for the view's own context; see isLeanbackDevice.
     */
    public static boolean isLeanbackView(View view) {
        UtilsKt.checkParameterIsNotNull("view", view);
        Context context = view.getContext();
        UtilsKt.checkNotNullParam("getContext(...)", context);
        return isLeanbackDevice(context);
    }

    /**
     * Advances the speed boost preference to the next step: 2.0 becomes 2.5 and 3.0 wraps to 1.25.
     * A stored value not within 0.001 of any step leaves index at -1, so the next value is the
     * first step, 1.25.
     */
    public static final void cycleSpeedBoost() {
        double current = AppPrefs.getDoublePref(2.0d, "key_action_speed_boost");
        int index = -1;
        for (int i = 0; i < SPEED_STEPS.length; i++) {
            if (Math.abs(SPEED_STEPS[i] - current) < 0.001d) {
                index = i;
                break;
            }
        }
        AppPrefs.putDoublePref(SPEED_STEPS[(index + 1) % SPEED_STEPS.length], "key_action_speed_boost");
    }

    /**
     * Whole speeds drop the decimals and others keep two: 2.0 gives "2x", 1.25 gives "1.25x" and
     * 1.5 gives "1.50x".
     */
    public static final String formatSpeed(double speed) {
        double d = (double) ((int) speed);
        if (speed == d) {
            return String.format("%.0fx", Arrays.copyOf(new Object[]{Double.valueOf(speed)}, 1));
        }
        return String.format("%.2fx", Arrays.copyOf(new Object[]{Double.valueOf(speed)}, 1));
    }

    /**
     * Folds the high 32 bits into the low 32 by XOR, the same result as Long.hashCode.
     */
    public static int longHash(long j) {
        return (int) (j ^ (j >>> 32));
    }

    /**
     * Picks the audio entry for the stream's audioId from its DASH JSON. Id 30250 reads the first
     * "dolby.audio" entry, id 30251 reads the "flac.audio" object, and any other id searches the
     * plain "audio" array. Null when the JSON or the needed branch is missing.
     */
    public static JSONObject findAudioStream(StreamInfo streamInfo) {
        JSONObject jSONObject = streamInfo.dashInfo();
        if (jSONObject != null) {
            int i = streamInfo.audioId;
            if (i == 30250) {
                JSONObject dolby = jSONObject.optJSONObject("dolby");
                if (dolby != null) {
                    JSONArray dolbyAudio = dolby.optJSONArray("audio");
                    if (dolbyAudio != null) {
                        return dolbyAudio.optJSONObject(0);
                    }
                }
            } else if (i == 30251) {
                JSONObject flac = jSONObject.optJSONObject("flac");
                if (flac != null) {
                    return flac.optJSONObject("audio");
                }
            } else {
                JSONArray audioArray = jSONObject.optJSONArray("audio");
                if (audioArray != null) {
                    int length = audioArray.length();
                    for (int i2 = 0; i2 < length; i2++) {
                        JSONObject audio = audioArray.optJSONObject(i2);
                        // An audioId of 0 or less accepts the first non-null entry; otherwise the
                        // entry's "id" must match.
                        if (audio != null && (i <= 0 || audio.optInt("id", 0) == i)) {
                            return audio;
                        }
                    }
                    // When no entry matches, the first array entry is used, which may itself be
                    // null.
                    return audioArray.optJSONObject(0);
                }
            }
        }
        return null;
    }

    /**
     * Only the TABS region, when the alternate tab switch preference is off, gets the highlighted
     * colour.
     */
    public static int getOverlayColor(ActiveRegion activeRegion) {
        UtilsKt.checkParameterIsNotNull("activeRegion", activeRegion);
        return getOverlayColorForState(activeRegion == ActiveRegion.TABS && !AppPrefs.isTabSwitchAlternate());
    }

    /**
     * The highlight is the theme colour (darkened in the light theme) at 0.88 alpha in the light
     * theme or at the video card alpha otherwise; the other case is a fixed translucent colour for
     * each theme.
     */
    public static int getOverlayColorForState(boolean z) {
        if (z) {
            int l1 = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
            double d = AppPrefs.isLightTheme() ? 0.88d : AppPrefs.videoCardThemeAlpha();
            double d2 = 255;
            Double.isNaN(d2);
            return Color.argb((int) (d * d2), Color.red(l1), Color.green(l1), Color.blue(l1));
        }

        return AppPrefs.isLightTheme() ? 335544320 : 872415231;
    }

    /**
     * Writes the URL under both base URL spellings and empties backupUrl, so a reader of this
     * entry finds only the new URL.
     */
    public static void replaceUrls(JSONObject jSONObject, String str) throws JSONException {
        jSONObject.put("baseUrl", str);
        jSONObject.put("base_url", str);
        jSONObject.put("backupUrl", new JSONArray());
    }

    /**
     * Returns a DASH manifest from a copy of the stream's JSON in which matching video entries
     * point to str and, when str2 is given, matching audio entries point to str2.
     */
    public static String buildVideoUrl(StreamInfo info, String str, String str2) throws JSONException {
        int videoId = info.videoId;
        String codecs = info.codecs;
        UtilsKt.checkParameterIsNotNull("videoUrl", str);
        JSONObject json = info.dashInfo();
        String jsonText;
        if (json == null || (jsonText = json.toString()) == null) {
            jsonText = "{}";
        }
        // Rebuilding from the JSON text gives a separate object, so the stream's own JSON isn't
        // changed; missing JSON becomes "{}".
        JSONObject jSONObject = new JSONObject(jsonText);
        int audioId = info.audioId;
        // Without a chosen audio id, the id of the entry that findAudioStream would pick is used,
        // or 0 when there is none.
        if (audioId <= 0) {
            JSONObject line = findAudioStream(info);
            audioId = line != null ? line.optInt("id", 0) : 0;
        }
        // Only the codec family before the first '.' is compared, so "avc1.640032" matches any
        // entry whose codecs start with "avc1".
        String substringBeforeString2 = StringUtils2.substringBeforeString(codecs, ".");
        JSONArray optJSONArray = jSONObject.optJSONArray("video");
        if (optJSONArray != null) {
            int length = optJSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject videoJson = optJSONArray.optJSONObject(i);
                // Plain video entries must match both the video id and the codec family.
                if (videoJson != null && videoJson.optInt("id", 0) == videoId) {
                    String videoCodecs = videoJson.optString("codecs", "");
                    UtilsKt.checkNotNullParam("optString(...)", videoCodecs);
                    if (StringUtils3.startsWith(videoCodecs, substringBeforeString2, false)) {
                        replaceUrls(videoJson, str);
                    }
                }
            }
        }
        JSONObject jSONObject2 = jSONObject.optJSONObject("dolby");
        JSONArray dolbyVideoArray = jSONObject2 != null ? jSONObject2.optJSONArray("video") : null;
        if (dolbyVideoArray != null) {
            int length2 = dolbyVideoArray.length();
            for (int i = 0; i < length2; i++) {
                // Dolby video entries are matched by codec family only, with no id check.
                JSONObject dolbyJSON = dolbyVideoArray.optJSONObject(i);
                if (dolbyJSON != null) {
                    String videoCodecs = dolbyJSON.optString("codecs", "");
                    UtilsKt.checkNotNullParam("optString(...)", videoCodecs);
                    if (StringUtils3.startsWith(videoCodecs, substringBeforeString2, false)) {
                        replaceUrls(dolbyJSON, str);
                    }
                }
            }
        }
        // Audio URLs are replaced only when an audio URL is given, following the same branch
        // choice as findAudioStream but updating every match in the plain array.
        if (str2 != null) {
            if (audioId == 30250) {
                JSONObject dolbyObj = jSONObject.optJSONObject("dolby");
                if (dolbyObj != null) {
                    JSONArray dolbyAudioArray = dolbyObj.optJSONArray("audio");
                    if (dolbyAudioArray != null) {
                        JSONObject dolbyAudio = dolbyAudioArray.optJSONObject(0);
                        if (dolbyAudio != null) {
                            replaceUrls(dolbyAudio, str2);
                        }
                    }
                }
            } else if (audioId == 30251) {
                JSONObject flacObj = jSONObject.optJSONObject("flac");
                if (flacObj != null) {
                    JSONObject flacAudio = flacObj.optJSONObject("audio");
                    if (flacAudio != null) {
                        replaceUrls(flacAudio, str2);
                    }
                }
            } else {
                JSONArray audioArray = jSONObject.optJSONArray("audio");
                if (audioArray != null) {
                    int length3 = audioArray.length();
                    for (int i2 = 0; i2 < length3; i2++) {
                        JSONObject audioJSON = audioArray.optJSONObject(i2);
                        if (audioJSON != null && (audioId <= 0 || audioJSON.optInt("id", 0) == audioId)) {
                            replaceUrls(audioJSON, str2);
                        }
                    }
                }
            }
        }
        Integer videoIdVal = Integer.valueOf(videoId);
        String substringBeforeString3 = StringUtils2.substringBeforeString(codecs, ".");
        Integer audioIdVal = Integer.valueOf(audioId);
        // An audio id of 0 or less is passed as null.
        return MediaHelper.buildDashManifestWithDefaults(jSONObject, videoIdVal, substringBeforeString3, audioId > 0 ? audioIdVal : null, false, 240);
    }

    /**
     * A device counts as leanback when it declares the leanback or television feature or its UI
     * mode type is television (uiMode & 15 == 4). Otherwise only a touchscreen without D-pad
     * navigation (navigation 2) counts as non-leanback, so a device with no touchscreen returns
     * true.
     */
    public static boolean isLeanbackDevice(Context context) {
        UtilsKt.checkParameterIsNotNull("context", context);
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature("android.software.leanback")) {
            return true;
        }
        if (pm.hasSystemFeature("android.hardware.type.television")) {
            return true;
        }
        Configuration config = context.getResources().getConfiguration();
        if ((config.uiMode & 15) == 4) {
            return true;
        }
        if (pm.hasSystemFeature("android.hardware.touchscreen") && config.navigation != 2) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when the keep-system-bars preference is on; otherwise it returns one fixed flag
     * set for leanback devices and another for the rest.
     */
    public static int systemUiFlags(Context context) {
        UtilsKt.checkParameterIsNotNull("context", context);
        if (AppPrefs.isKeepSystemBars()) {
            return 0;
        }
        if (isLeanbackDevice(context)) {
            return 1284;
        }
        return 5894;
    }

    /**
     * Only the plain fade mode (1) fades the layout in from transparent; other modes leave it as
     * is.
     */
    public static final void fadeInLayout(FrameLayout layout) {
        if (AppPrefs.transitionAnimationMode() != 1) {
            return;
        }
        layout.setAlpha(0.0f);
        layout.animate().alpha(1.0f).setDuration((long) AppPrefs.transitionFadeInMs()).start();
    }

    /**
     * Recolours a GradientDrawable background on press (action 0) and restores it on up (1) or
     * cancel (3); moves and other actions change nothing. Leanback views and other background
     * types are left alone.
     */
    public static final void handleTouchDrawable(View view, MotionEvent event, int pressedColor, int restoreColor) {
        if (!isLeanbackView(view)) {
            Drawable drawable = view.getBackground();
            GradientDrawable bg = drawable instanceof GradientDrawable ? (GradientDrawable) drawable : null;
            if (bg != null) {
                switch (event.getActionMasked()) {
                    case 0:
                        bg.setColor(pressedColor);
                        break;
                    case 1:
                    case 3:
                        bg.setColor(restoreColor);
                        break;
                }
            }
        }
    }

    /**
     * Uses a numbering of its own, different from updateActionItems: ids 1 and 16 keep the
     * ic_danmaku default, several ids share an icon, and any unlisted id clears both image and
     * tint.
     */
    public static void setIconForId(ImageView imageView, int videoId, int tintColor) {
        int iconRes = R.drawable.ic_danmaku;
        switch (videoId) {
            case 0:
                iconRes = R.drawable.ic_player_controls;
                break;
            case 1:
            case 16:
                break;
            case 2:
                iconRes = R.drawable.ic_settings_gear;
                break;
            case 3:
                iconRes = R.drawable.ic_playlist;
                break;
            case 4:
                iconRes = R.drawable.ic_comment;
                break;
            case 5:
            case 24:
                iconRes = R.drawable.ic_person;
                break;
            case 6:
                iconRes = R.drawable.ic_expand_more;
                break;
            case 7:
            case 19:
                iconRes = R.drawable.ic_thumb_up;
                break;
            case 8:
                iconRes = R.drawable.ic_speed;
                break;
            case 10:
                iconRes = R.drawable.ic_image;
                break;
            case 11:
                iconRes = R.drawable.ic_skip_previous;
                break;
            case 12:
                iconRes = R.drawable.ic_skip_next;
                break;
            case 13:
                iconRes = R.drawable.ic_fast_rewind;
                break;
            case 14:
                iconRes = R.drawable.ic_fast_forward;
                break;
            case 15:
                iconRes = R.drawable.ic_refresh_stream;
                break;
            case 17:
                iconRes = R.drawable.ic_closed_caption;
                break;
            case 18:
                iconRes = R.drawable.ic_analytics;
                break;
            case 20:
                iconRes = R.drawable.ic_coin;
                break;
            case 21:
                iconRes = R.drawable.ic_favorite_star;
                break;
            case 22:
                iconRes = R.drawable.ic_thumb_up_filled;
                break;
            case 23:
                iconRes = R.drawable.ic_share;
                break;
            default:
                iconRes = 0;
                break;
        }
        if (iconRes == 0) {
            imageView.setImageDrawable(null);
            imageView.setColorFilter(null);
            return;
        }
        imageView.setImageResource(iconRes);
        imageView.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
    }

    /**
     * Draws a radio-style ring with a 1.5dp stroke. When z is set, a filled dot inset 4dp on each
     * side is added inside it; z2 (focus) turns both stroke and dot to the focus colour.
     */
    public static void setCircleBackground(View view, float f, int i, boolean z, boolean z2) {
        int strokeColor;
        if (z2) {
            strokeColor = -167772161;
        } else if (z) {
            strokeColor = i;
        } else {
            strokeColor = AppPrefs.isLightTheme() ? 1929379840 : -1375731713;
        }
        int fillColor;
        if (z) {
            // The dot takes the focus colour while focused and the accent colour i otherwise; when
            // z is false it isn't drawn at all.
            fillColor = z2 ? -167772161 : i;
        } else {
            fillColor = 0;
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(1);
        gradientDrawable.setColor(0);
        gradientDrawable.setStroke((int) (1.5f * f), strokeColor);
        if (!z) {
            view.setBackground(gradientDrawable);
            return;
        }
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(1);
        dot.setColor(fillColor);
        LayerDrawable layerDrawable = new LayerDrawable(new GradientDrawable[]{gradientDrawable, dot});
        int i3 = (int) (4 * f);
        // Layer 1 is the dot; insetting it by 4dp on each side leaves a gap between the dot and
        // the ring.
        layerDrawable.setLayerInset(1, i3, i3, i3, i3);
        view.setBackground(layerDrawable);
    }

    /**
     * Same ring and dot as setCircleBackground, except the stroke is at least 1px.
     */
    public static void setCircleBackgroundInset(View view, float f, int i, boolean z, boolean z2) {
        int strokeColor;
        if (z2) {
            strokeColor = -167772161;
        } else if (z) {
            strokeColor = i;
        } else {
            strokeColor = AppPrefs.isLightTheme() ? 1929379840 : -1375731713;
        }
        int fillColor;
        if (z) {
            fillColor = z2 ? -167772161 : i;
        } else {
            fillColor = 0;
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(1);
        gradientDrawable.setColor(0);
        int strokeWidth = (int) (1.5f * f);
        // At density 0.5 the stroke would be 0.75 and truncate to 0 px, so it is raised to 1 and
        // the ring stays visible.
        gradientDrawable.setStroke(strokeWidth < 1 ? 1 : strokeWidth, strokeColor);
        if (!z) {
            view.setBackground(gradientDrawable);
            return;
        }
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(1);
        dot.setColor(fillColor);
        LayerDrawable layerDrawable = new LayerDrawable(new GradientDrawable[]{gradientDrawable, dot});
        int i3 = (int) (4 * f);
        layerDrawable.setLayerInset(1, i3, i3, i3, i3);
        view.setBackground(layerDrawable);
    }

    /**
     * The cast to T is erased at runtime, so the throwable is thrown unchanged and unwrapped even
     * when it is checked; the RuntimeException return type lets callers write throw
     * sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
