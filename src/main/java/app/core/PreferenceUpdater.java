/*
 * Acts as a one-argument callback whose behaviour is fixed by the integer given at construction.
 * Most cases unbox the argument, clamp it into a range, write it to a named preference through
 * AppPrefs and return MediaHelper.UNIT. Other cases return the argument itself or a formatted
 * string, and the last few only check the argument and store nothing. A wrong argument type fails
 * with ClassCastException, and a null fails when it is unboxed.
 */
package app.core;

import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

public final class PreferenceUpdater implements ValueTransform {
    /**
     * Selects the switch case; any value above 16 falls to the default branch.
     */
    public final int type;

    public PreferenceUpdater(int i) {
        this.type = i;
    }

    @Override
    public final Object invoke(Object obj) {
        MediaHelper mediaHelper = MediaHelper.UNIT;
        switch (this.type) {
            case 0:
                double doubleValue = (Double) obj;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // Clamped to 1.2..5.0, so 0.5 is stored as 1.2 and 7.0 as 5.0.
                AppPrefs.putDoublePref(UtilsKt.coerceInDouble(doubleValue, 1.2d, 5.0d), "native_danmaku_stroke_width");
                return mediaHelper;
            case 1:
                int intValue = (Integer) obj;
                AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                // Clamped to 0..255 before storing.
                AppPrefs.putIntPref("native_danmaku_stroke_alpha_min", UtilsKt.coerceInInt(intValue, 0, 255));
                return mediaHelper;
            case 2:
                double doubleValue2 = (Double) obj;
                AppPrefs appPrefs3 = AppPrefs.INSTANCE;
                AppPrefs.putDoublePref(UtilsKt.coerceInDouble(doubleValue2, 1.0d, 2.2d), AppPrefs.trackHeightMultiplierKey);
                return mediaHelper;
            case 3:
                boolean booleanValue = (Boolean) obj;
                AppPrefs appPrefs4 = AppPrefs.INSTANCE;
                AppPrefs.putBoolPref("subtitle_enabled", booleanValue);
                return mediaHelper;
            case 4:
                double doubleValue3 = (Double) obj;
                AppPrefs appPrefs5 = AppPrefs.INSTANCE;
                AppPrefs.putDoublePref(UtilsKt.coerceInDouble(doubleValue3, 0.1d, 1.0d), "danmaku_opacity");
                return mediaHelper;
            case 5:
                double doubleValue4 = (Double) obj;
                AppPrefs appPrefs6 = AppPrefs.INSTANCE;
                // Unlike the other numeric cases, the font size is stored without clamping.
                AppPrefs.putDoublePref(doubleValue4, "subtitle_font_size");
                return mediaHelper;
            case 6:
                // Returns the same boxed Integer; the intValue call only forces a null check by
                // unboxing.
                Integer integer = (Integer) obj;
                integer.intValue();
                return integer;
            case 7:
                int intValue2 = (Integer) obj;
                AppPrefs appPrefs7 = AppPrefs.INSTANCE;
                // Clamped to a valid index of subtitleColorValues, so an out-of-range pick maps to
                // the first or last color.
                AppPrefs.putIntPref(AppPrefs.subtitleColorKey, UtilsKt.coerceInInt(intValue2, 0, AppPrefs.subtitleColorValues.length - 1));
                return mediaHelper;
            case 8:
                int intValue3 = (Integer) obj;
                AppPrefs appPrefs8 = AppPrefs.INSTANCE;
                // The upper bound is subtitlePositionCount itself, so values from 0 through that
                // count inclusive are kept.
                AppPrefs.putIntPref(AppPrefs.subtitlePositionKey, UtilsKt.coerceInInt(intValue3, 0, AppPrefs.subtitlePositionCount));
                return mediaHelper;
            case 9:
                double doubleValue5 = (Double) obj;
                AppPrefs appPrefs9 = AppPrefs.INSTANCE;
                AppPrefs.putDoublePref(UtilsKt.coerceInDouble(doubleValue5, 0.1d, 1.0d), AppPrefs.subtitleBgOpacityKey);
                return mediaHelper;
            case 10:
                // Returns the argument re-boxed as a Boolean with the same value.
                return Boolean.valueOf(((Boolean) obj).booleanValue());
            case 11:
                // Formats an entry whose key is a SaveResult pair and whose value is a list: first
                // "1080P", list [a, b] and an empty second give "1080P[a,b]=" followed by the
                // fixed placeholder label.
                Map.Entry entry = (Map.Entry) obj;
                UtilsKt.checkParameterIsNotNull("<destruct>", entry);
                Object key = entry.getKey();
                UtilsKt.checkNotNullExpressionValue("component1(...)", key);
                SaveResult saveResult = (SaveResult) key;
                Object value = entry.getValue();
                UtilsKt.checkNotNullExpressionValue("component2(...)", value);
                List list = (List) value;
                Object qualityName = saveResult.first;
                String joined = CollectionUtils.joinToString(list, ",", null, null, 62);
                CharSequence charSequence = (CharSequence) saveResult.second;
                // An empty second component is replaced by a literal label, so the string never
                // ends in a bare '='.
                if (charSequence.length() == 0) {
                    charSequence = "无线路";
                }
                String str = qualityName + "[" + joined + "]=" + charSequence;
                return str;
            case 12:
                Map.Entry entry2 = (Map.Entry) obj;
                UtilsKt.checkParameterIsNotNull("<destruct>", entry2);
                // Removes up to four host suffixes, each tried once in the order written, then
                // appends the count: key "edge1" with no matching suffix and value 3 gives
                // "-edge1×3". The longer suffixes are tried before the shorter one they end with,
                // so such hosts lose the whole suffix.
                return "-" + StringUtils2.removeSuffix(StringUtils2.removeSuffix(StringUtils2.removeSuffix(StringUtils2.removeSuffix((String) entry2.getKey(), ".mcdn.bilivideo.cn"), ".mcdn.bilivideo.com"), ".bilivideo.com"), ".szbdyd.com") + "×" + ((Number) entry2.getValue()).intValue();
            case 13:
                RegexMatch regexMatch = (RegexMatch) obj;
                UtilsKt.checkParameterIsNotNull("it", regexMatch);
                // Parses the text the regex matched through NumberParser and returns that result.
                return NumberParser.parse(regexMatch.getMatchedValue());
            // Cases 14 to 16 and the default only check the argument's type or non-nullness and
            // return UNIT; nothing is stored.
            case 14:
                ((Long) obj).getClass();
                SharedPreferences sharedPreferences = InstallerHelper.prefs;
                return mediaHelper;
            case 15:
                UtilsKt.checkParameterIsNotNull("it", (String) obj);
                return mediaHelper;
            case 16:
                UtilsKt.checkParameterIsNotNull("it", (String) obj);
                return mediaHelper;
            default:
                ((Integer) obj).getClass();
                int initValue = WatchStatsView.INIT_VALUE;
                return mediaHelper;
        }
    }
}
