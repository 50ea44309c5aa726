/*
 * A single ValueTransform whose behaviour is picked by caseId, with params as a shared lookup
 * table. Case 0 turns a (label, codec family) pair into a capability string by probing the
 * decoders that BilibiliApi.getCodecCapabilities lists for that family. Cases 1 and 2 merge a
 * chosen order with params keys and the known id lists in AppPrefs, then persist it. Cases 3, 4
 * and the default render "key=value" query fragments from params, and every throwable leaves
 * invoke unchanged through sneakyThrow.
 */
package app.core;

import app.core.CollectionUtils;

import android.media.MediaCodecInfo;
import android.os.Build;
import android.util.Range;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class QueryFunction implements ValueTransform {
    /**
     * Selects the branch of invoke; values other than 0 to 4 fall through to the unencoded
     * key=value form.
     */
    public final int caseId;
    /**
     * In case 0 a Boolean.TRUE for the family yields "SW" when no size is found; cases 1 and 2 use
     * only its keys; the other cases map query keys to values.
     */
    public final LinkedHashMap params;

    public QueryFunction(int id, LinkedHashMap p) {
        this.caseId = id;
        this.params = p;
    }

    @Override
    public final Object invoke(Object input) {
        try {
            Object result;
            switch (this.caseId) {
                case 0:
                    SaveResult pair = (SaveResult) input;
                    UtilsKt.checkParameterIsNotNull("<destruct>", pair);
                    // The first element becomes the prefix of the result, and the second names the
                    // codec family to look up.
                    String component1 = (String) pair.first;
                    String component2 = (String) pair.second;
                    BilibiliApi api = BilibiliApi.INSTANCE;
                    UtilsKt.checkParameterIsNotNull("family", component2);
                    int maxImpl = 0;
                    // An empty family skips probing, which leaves maxImpl at 0.
                    if (component2.length() != 0) {
                        // Heights probed together with the matching widths, largest first
                        int[] resArr = {4320, 2160, 1080, 720};
                        int[] widthArr = {7680, 3840, 1920, 1280};
                        Map<String, List<CodecEntry>> mapCodec = (LinkedHashMap) BilibiliApi.getCodecCapabilities();
                        List<CodecEntry> list = mapCodec.get(component2);
                        if (list == null) {
                            list = EmptyList.INSTANCE;
                        }
                        maxImpl = 0;
                        // maxImpl keeps the largest height over all codecs, since each codec only
                        // replaces it with a larger supported size. When nothing has been found
                        // yet, a codec's own positive height is used instead. An exception from
                        // one codec is swallowed so the remaining codecs are still probed.
                        for (CodecEntry codec : list) {
                            try {
                                MediaCodecInfo.VideoCapabilities vc = null;
                                if (Build.VERSION.SDK_INT >= 21) {
                                    Object videoCaps = codec.capabilities;
                                    if (videoCaps instanceof MediaCodecInfo.VideoCapabilities) {
                                        vc = (MediaCodecInfo.VideoCapabilities) videoCaps;
                                    }
                                }
                                if (vc != null) {
                                    for (int i = 0; i < 4; i++) {
                                        if (vc.isSizeSupported(widthArr[i], resArr[i]) && resArr[i] > maxImpl) {
                                            maxImpl = resArr[i];
                                            break;
                                        }
                                    }
                                }
                                if (maxImpl == 0 && codec.height > 0) {
                                    maxImpl = codec.height;
                                }
                            } catch (Exception unused) {}
                        }
                    }
                    // 4320 or more gives "8K", 2160 "4K", 1080 "1080P", 720 "720P", and a smaller
                    // positive height becomes "P" plus the number, so 480 gives "P480". With
                    // maxImpl at 0 the key is "SW" only when params maps the family to
                    // Boolean.TRUE, otherwise "none".
                    String qualityKey = maxImpl > 0 ? (maxImpl < 4320 ? (maxImpl < 2160 ? (maxImpl < 1080 ? (maxImpl < 720 ? (maxImpl > 0 ? "P" + maxImpl : "none") : "720P") : "1080P") : "4K") : "8K") :
                        UtilsKt.areEqual(this.params.get(component2), Boolean.TRUE) ? "SW" : "none";

                    // Each list gets exactly one element, and a 0 in either one leaves the "(WxH)"
                    // part off the result.
                    List<Integer> widths = new ArrayList<>();
                    List<Integer> heights = new ArrayList<>();
                    if (maxImpl > 0) {
                        // Below API 21 the range queries are skipped, so the size part is omitted.
                        if (Build.VERSION.SDK_INT < 21) {
                            widths.add(0);
                            heights.add(0);
                        } else {
                            Map<String, List<CodecEntry>> mapCodec = (LinkedHashMap) BilibiliApi.getCodecCapabilities();
                            List<CodecEntry> list = mapCodec.get(component2);
                            if (list == null) list = EmptyList.INSTANCE;
                            // Largest supported (width, height) per codec
                            List<SaveResult> w = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(list, 10));
                            // Each codec contributes the upper bounds of its supported width and
                            // height ranges, or (0, 0) when capabilities are missing, a range or
                            // bound is null, or the query throws.
                            for (CodecEntry codec : list) {
                                MediaCodecInfo.VideoCapabilities vc = null;
                                Object videoCaps = codec.capabilities;
                                if (videoCaps instanceof MediaCodecInfo.VideoCapabilities) {
                                    vc = (MediaCodecInfo.VideoCapabilities) videoCaps;
                                }
                                if (vc == null) {
                                    w.add(new SaveResult(0, 0));
                                } else {
                                    try {
                                        Range<Integer> wRange = vc.getSupportedWidths();
                                        Integer valWidth = wRange != null ? wRange.getUpper() : null;
                                        if (valWidth == null) valWidth = 0;

                                        Range<Integer> hRange = vc.getSupportedHeights();
                                        Integer valHeight = hRange != null ? hRange.getUpper() : null;
                                        if (valHeight == null) valHeight = 0;
                                        w.add(new SaveResult(valWidth, valHeight));
                                    } catch (Exception unused) {
                                        w.add(new SaveResult(0, 0));
                                    }
                                }
                            }
                            // Width and height maxima are taken separately, so they can come from
                            // different codecs: (4096, 2160) and (1920, 4096) give 4096x4096. An
                            // empty list leaves both null, and both become 0.
                            Iterator<SaveResult> iterator = w.iterator();
                            Integer widthInt = !iterator.hasNext() ? null : ((Number) iterator.next().first).intValue();
                            while (iterator.hasNext()) {
                                int widthVal = ((Number) iterator.next().first).intValue();
                                if (widthInt < widthVal) {
                                    widthInt = widthVal;
                                }
                            }
                            widths.add(widthInt != null ? widthInt : 0);

                            Iterator<SaveResult> iterator2 = w.iterator();
                            Integer hVal = !iterator2.hasNext() ? null : ((Number) iterator2.next().second).intValue();
                            while (iterator2.hasNext()) {
                                int heightVal = ((Number) iterator2.next().second).intValue();
                                if (hVal < heightVal) {
                                    hVal = heightVal;
                                }
                            }
                            heights.add(hVal != null ? hVal : 0);
                        }
                    } else {
                        widths.add(0);
                        heights.add(0);
                    }

                    // With first "X", maxImpl 1080 and sizes 1920 and 1088 the result is
                    // "X:1080P(1920x1088)"; without a size it is just "X:1080P".
                    int width = widths.get(0);
                    int height = heights.get(0);
                    if (width > 0 && height > 0) {
                        result = component1 + ":" + qualityKey + "(" + width + "x" + height + ")";
                    } else {
                        result = component1 + ":" + qualityKey;
                    }
                    return result;

                case 1:
                    List<String> orderList = (List<String>) input;
                    // Copies the order, appends params keys not yet present and drops anything
                    // absent from AppPrefs.videoDetailActionIds. The list then passes through
                    // CollectionUtils.distinct, and known ids still missing are appended in
                    // AppPrefs order. With known [a, b, c], order [c, x] and keys {a} the list
                    // goes [c, x, a], then [c, a], then [c, a, b].
                    UtilsKt.checkParameterIsNotNull("order", orderList);
                    ArrayList<String> arrayList = CollectionUtils.toMutableList(orderList);
                    for (String key : (Set<String>) this.params.keySet()) {
                        if (!arrayList.contains(key)) {
                            arrayList.add(key);
                        }
                    }
                    List<String> allPrefix = AppPrefs.videoDetailActionIds;
                    ArrayList<String> filtered = new ArrayList<>();
                    for (String item : arrayList) {
                        if (allPrefix.contains(item)) filtered.add(item);
                    }
                    ArrayList<String> distinct = CollectionUtils.toMutableList(CollectionUtils.distinct(filtered));
                    for (String item : allPrefix) {
                        if (!distinct.contains(item)) distinct.add(item);
                    }
                    // The merged list is stored under this preference key, and the returned value
                    // carries no data.
                    AppPrefs.saveStringList("video_detail_action_order", distinct);
                    result = MediaHelper.UNIT;
                    return result;

                case 2:
                    List<String> cardOrderList = (List<String>) input;
                    // Same merge as case 1, checked against AppPrefs.cardOptionIds and stored
                    // under "card_options_order".
                    UtilsKt.checkParameterIsNotNull("order", cardOrderList);
                    ArrayList<String> cardArrayList = CollectionUtils.toMutableList(cardOrderList);
                    for (String key : (Set<String>) this.params.keySet()) {
                        if (!cardArrayList.contains(key)) cardArrayList.add(key);
                    }
                    List<String> cardIds = AppPrefs.cardOptionIds;
                    ArrayList<String> filteredCards = new ArrayList<>();
                    for (String item : cardArrayList) {
                        if (cardIds.contains(item)) filteredCards.add(item);
                    }
                    ArrayList<String> distinctCards = CollectionUtils.toMutableList(CollectionUtils.distinct(filteredCards));
                    for (String item : cardIds) {
                        if (!distinctCards.contains(item)) distinctCards.add(item);
                    }
                    AppPrefs.saveStringList("card_options_order", distinctCards);
                    result = MediaHelper.UNIT;
                    return result;

                case 3:
                    String pKey = (String) input;
                    UtilsKt.checkParameterIsNotNull("k", pKey);
                    // The key must be present in params; its value is cast to String and
                    // URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c".
                    Object val = this.params.get(pKey);
                    UtilsKt.checkNotNull(val);
                    Object encoded = URLEncoder.encode((String) val, "UTF-8");
                    return pKey + "=" + encoded;

                case 4:
                    String pKey2 = (String) input;
                    // Produces the same output as case 3.
                    UtilsKt.checkParameterIsNotNull("k", pKey2);
                    String valStr = (String) this.params.get(pKey2);
                    UtilsKt.checkNotNull(valStr);
                    String encodedVal = URLEncoder.encode(valStr, "UTF-8");
                    return pKey2 + "=" + encodedVal;

                default:
                    String p = (String) input;
                    UtilsKt.checkParameterIsNotNull("k", p);
                    // The value is neither encoded nor checked, so a key absent from params yields
                    // the key followed by "=null".
                    return p + "=" + this.params.get(p);
            }
        } catch (Throwable thrown) {
            // Every throwable, including RuntimeExceptions and Errors, leaves through here; the
            // outer throw only marks the path as ending, because sneakyThrow never returns
            // normally.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from URLEncoder) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so it cannot fail at run time.
        throw (T) thrown;
    }
}
