/*
 * Static helpers: one network routine that requests a signed player playurl for a video part and
 * picks the best audio track from the DASH response, plus small string-building, hashing, padding
 * and GradientDrawable styling shortcuts that other classes such as RoomSession call. The string
 * helpers concatenate or append strictly in argument order and return the result, so callers must
 * pass the pieces in that order. fetchDubAudio is the only method here that makes a network
 * request; it catches Exception and reports every failure as null instead of throwing.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DrawableUtil extends DrawableUtils {
    /**
     * Ascending 1 to 17; copyOfPrefix copies its first count entries, so count must stay within
     * 0..17.
     */
    public static final int[] sequence = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};

    /**
     * Maps 1..6 to a stage name; every other index, including 0, returns the literal text "null",
     * not a null reference.
     */
    public static String stateName(int index) {
        switch (index) {
            case 1: return "INITIALIZE";
            case 2: return "RESOURCE_CACHE";
            case 3: return "DATA_CACHE";
            case 4: return "SOURCE";
            case 5: return "ENCODE";
            case 6: return "FINISHED";
            default: return "null";
        }
    }

    /**
     * A negative count throws NegativeArraySizeException and a count above 17 makes
     * System.arraycopy throw; e.g. count 3 gives {1, 2, 3}.
     */
    public static int[] copyOfPrefix(int count) {
        int[] copy = new int[count];
        System.arraycopy(sequence, 0, copy, 0, count);
        return copy;
    }

    /**
     * Returns every audio track that has a non-empty URL plus the best of them; a null at any
     * stage (no response, non-zero code, or a missing data, dash or audio object) makes the whole
     * call return null.
     */
    public static AiDubResult fetchDubAudio(CodecSource source, long avid, String bvid, long cid, int quality, String language, int productionType) {
        UtilsKt.checkParameterIsNotNull("bvid", bvid);
        UtilsKt.checkParameterIsNotNull("language", language);
        // Both ids must be positive and bvid non-empty, e.g. avid 0 or cid -1 returns null before
        // any parameters are built or any request is sent.
        if (avid <= 0 || StringUtils2.isEmpty(bvid) || cid <= 0) {
            return null;
        }
        try {
            // A new random UUID with its dashes removed is used as the session value, so each call
            // sends its own session.
            Map<String, String> entries = MapUtils.mapOfPairsOrEmpty(
                    new SaveResult("avid", String.valueOf(avid)),
                    new SaveResult("bvid", bvid),
                    new SaveResult("cid", String.valueOf(cid)),
                    new SaveResult("qn", String.valueOf(quality)),
                    new SaveResult("fnver", "0"),
                    new SaveResult("fnval", "4048"),
                    new SaveResult("fourk", "1"),
                    new SaveResult("gaia_source", ""),
                    new SaveResult("from_client", "BROWSER"),
                    new SaveResult("is_main_page", "true"),
                    new SaveResult("need_fragment", "false"),
                    new SaveResult("isGaiaAvoided", "false"),
                    new SaveResult("cur_language", language),
                    new SaveResult("cur_production_type", String.valueOf(productionType)),
                    new SaveResult("client_attr", "1"),
                    new SaveResult("version_name", "4.9.73-rc.3641.0"),
                    new SaveResult("app_id", "100"),
                    new SaveResult("session", StringUtils3.replace(UUID.randomUUID().toString(), "-", "")),
                    new SaveResult("voice_balance", String.valueOf(1)),
                    new SaveResult("web_location", "1315873"));
            // If signing returns null the unsigned parameters are sent as they are, so the request
            // still goes out without the signature fields.
            Map<String, String> signedParams = WbiSigner.INSTANCE.signWbiParams(entries, true);
            if (signedParams == null) {
                signedParams = entries;
            }
            // Entries are joined with '&' after passing through the LabelFormatter transform; the
            // iteration order of the signed map sets the order of the query pairs.
            String queryString = CollectionUtils.joinTransformed(signedParams.entrySet(), "&", null, new LabelFormatter(13), 30);
            String requestUrl = "https://api.bilibili.com/x/player/wbi/playurl?" + queryString;
            String responseJson = CodecSource.get(requestUrl, HttpHeaders.build(true, false));
            if (responseJson == null) {
                return null;
            }
            JSONObject root = new JSONObject(responseJson);
            // optInt returns 0 when "code" is absent, so a response without a code field is
            // treated as success and parsing continues.
            if (root.optInt("code") != 0) {
                return null;
            }
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return null;
            }
            JSONObject dash = data.optJSONObject("dash");
            if (dash == null) {
                return null;
            }
            JSONArray audioArray = dash.optJSONArray("audio");
            if (audioArray == null) {
                return null;
            }
            ArrayList<DubAudioTrack> tracks = new ArrayList<>();
            int count = audioArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = audioArray.optJSONObject(i);
                if (item != null) {
                    // Prefers the camelCase key, falls back to the snake_case one, then to an
                    // empty string; items with an empty URL are skipped instead of failing the
                    // call.
                    String url = item.optString("baseUrl", item.optString("base_url", ""));
                    UtilsKt.checkNotNull(url);
                    if (url.length() != 0) {
                        int trackId = item.optInt("id");
                        String codecs = item.optString("codecs", "");
                        UtilsKt.checkNotNullParam("optString(...)", codecs);
                        // mimeType defaults to audio/mp4 when neither key is present; bandwidth
                        // defaults to 0, which ranks such a track last unless the others also
                        // report 0.
                        String mimeType = item.optString("mimeType", item.optString("mime_type", "audio/mp4"));
                        UtilsKt.checkNotNullParam("optString(...)", mimeType);
                        int bandwidth = item.optInt("bandwidth", 0);
                        tracks.add(new DubAudioTrack(trackId, codecs, mimeType, bandwidth, url, language, item));
                    }
                }
            }
            // Picks the track with the highest bandwidth, ties broken by the highest id.
            Iterator<DubAudioTrack> iterator = tracks.iterator();
            DubAudioTrack bestTrack = null;
            // With no usable tracks bestTrack stays null, yet a result is still returned with the
            // empty list instead of null.
            if (iterator.hasNext()) {
                bestTrack = iterator.next();
                while (iterator.hasNext()) {
                    DubAudioTrack candidate = iterator.next();
                    int order = IntComparison.compare(bestTrack.bandwidth, candidate.bandwidth);
                    if (order == 0) {
                        order = IntComparison.compare(bestTrack.trackId, candidate.trackId);
                    }
                    // A negative order means the candidate is larger; e.g. best (bandwidth 128000,
                    // id 100) against candidate (128000, 101) ties on bandwidth, compares ids, and
                    // the candidate wins, while on a full tie the earlier track is kept.
                    if (order < 0) {
                        bestTrack = candidate;
                    }
                }
            }
            return new AiDubResult(requestUrl, tracks, bestTrack);
        } catch (Exception e) {
            // Network and JSON exceptions are logged and turned into null, so callers get the same
            // result as for a missing field.
            Log.e("AiDubProvider", "getDubAudio failed", e);
            return null;
        }
    }

    /**
     * Applies the padding to the view and returns a new, unstyled drawable that is not attached to
     * the view here.
     */
    public static GradientDrawable setPaddingAndCreateDrawable(TextView view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
        return new GradientDrawable();
    }

    /**
     * One step of a 31-style hash chain: add the list hash to seed, then multiply; e.g. seed 10,
     * hash 5, multiplier 31 gives 465, and overflow wraps as int arithmetic.
     */
    public static int hashListCombine(int seed, int multiplier, List list) {
        return (seed + list.hashCode()) * multiplier;
    }

    /**
     * Same step as hashListCombine for a String; a null value throws NullPointerException.
     */
    public static int hashStringCombine(int seed, int multiplier, String value) {
        return (seed + value.hashCode()) * multiplier;
    }

    public static TextView createLabelView(Activity activity, String str) {
        TextView textView = new TextView(activity);
        textView.setText(str);
        return textView;
    }

    /**
     * e.g. (3, 4, "size=", "x") gives "size=3x4".
     */
    public static String concatIntPair(int first, int second, String prefix, String separator) {
        return prefix + first + separator + second;
    }

    /**
     * Appends the RecyclerView's own text, adapter, layout manager and context, then returns the
     * builder's full content, including anything already in it.
     */
    public static String appendViewTag(RecyclerView view, StringBuilder builder) {
        builder.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext());
        return builder.toString();
    }

    public static String concatObject(Object obj, String first, String second) {
        return obj + first + second;
    }

    /**
     * The int comes first: prependInt("px", 12) gives "12px".
     */
    public static String prependInt(String str, int value) {
        return value + str;
    }

    public static String concat2(String first, String second) {
        return first + second;
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Only the first size args are used as format arguments, padded with nulls if size exceeds the
     * array; expression is the label given to the not-null check.
     */
    public static String getFormattedString(Object[] args, int size, Context ctx, int id, String expression) {
        String string = ctx.getString(id, Arrays.copyOf(args, size));
        UtilsKt.checkNotNullParam(expression, string);
        return string;
    }

    /**
     * Appends str, first, str2, second, str3 in that order and returns the builder so callers can
     * keep appending, as RoomSession.toString does.
     */
    public static StringBuilder buildIntPairBuilder(String str, int first, String str2, int second, String str3) {
        return new StringBuilder(str).append(first).append(str2).append(second).append(str3);
    }

    public static StringBuilder buildLongBuilder(String str, long value, String str2, String str3) {
        return new StringBuilder(str).append(value).append(str2).append(str3);
    }

    public static StringBuilder buildLongTailBuilder(String str, String first, String second, long value) {
        return new StringBuilder(str).append(first).append(second).append(value);
    }

    /**
     * The radius is scaled before it is set, e.g. radius 8 and scale 2.5 give a corner radius of
     * 20; setColorAndRadius does the same with the color set first.
     */
    public static void setCornerAndColor(float radius, float scale, GradientDrawable gradientDrawable, int color) {
        gradientDrawable.setCornerRadius(radius * scale);
        gradientDrawable.setColor(color);
    }

    /**
     * Passes each of the five values through Util.intToKey and discards the results.
     */
    public static void checkAllNonNull(int first, int second, int third, int fourth, int fifth) {
        Util.intToKey(first);
        Util.intToKey(second);
        Util.intToKey(third);
        Util.intToKey(fourth);
        Util.intToKey(fifth);
    }

    /**
     * Only the blue channel comes from blueSource; e.g. blueSource 0xFF102030 with alpha 128, red
     * 255, green 0 gives 0x80FF0030.
     */
    public static void setArgbColor(int blueSource, int alpha, int red, int green, GradientDrawable gradientDrawable) {
        gradientDrawable.setColor(Color.argb(alpha, red, green, Color.blue(blueSource)));
    }

    /**
     * The ints are boxed to Integer; if both keys are equal the second value replaces the first.
     */
    public static void putTwoEntries(int firstValue, HashMap hashMap, String firstKey, int secondValue, String secondKey) {
        hashMap.put(firstKey, firstValue);
        hashMap.put(secondKey, secondValue);
    }

    public static void setColorAndRadius(GradientDrawable gradientDrawable, int color, float radius, float scale) {
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radius * scale);
    }

    public static void appendFour(StringBuilder builder, int first, String second, int third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    public static void appendThree(StringBuilder builder, long value, String separator, int number) {
        builder.append(value);
        builder.append(separator);
        builder.append(number);
    }

    public static void appendStrings(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    /**
     * str is the value checked for null under the label name, while the returned text is value
     * trimmed, not str.
     */
    public static String trimToString(String str, String name, String value) {
        UtilsKt.checkParameterIsNotNull(name, str);
        return StringUtils2.trim(value).toString();
    }

    /**
     * Zero throws NullPointerException through throw null, so callers must pass non-zero values;
     * e.g. 5 gives 4.
     */
    public static int decrementNonZero(int value) {
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }
}
