/*
 * Holds a blocking setup made of three lists, which are stored as given and never altered here,
 * plus three public mutable boolean flags. toJson writes all six under their field names, with the
 * lists as JSON arrays. equals, hashCode and toString cover the same six fields, so two configs
 * with equal lists and flags compare equal. Because the flags can be reassigned, equals and
 * hashCode results change with any later assignment.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DanmakuBlockConfig {

    public final List partialKeywords;

    public final List exactKeywords;

    public final List regexPatterns;

    public boolean devOverlay;

    public boolean renderStats;

    public boolean cloudSyncEnabled;

    public DanmakuBlockConfig(List partialKeywords, List exactKeywords, List regexPatterns, boolean devOverlay, boolean renderStats, boolean cloudSyncEnabled) {
        // The three lists go through the null check before any field is set; the booleans are
        // primitives and need none.
        UtilsKt.checkParameterIsNotNull("partialKeywords", partialKeywords);
        UtilsKt.checkParameterIsNotNull("exactKeywords", exactKeywords);
        UtilsKt.checkParameterIsNotNull("regexPatterns", regexPatterns);
        this.partialKeywords = partialKeywords;
        this.exactKeywords = exactKeywords;
        this.regexPatterns = regexPatterns;
        this.devOverlay = devOverlay;
        this.renderStats = renderStats;
        this.cloudSyncEnabled = cloudSyncEnabled;
    }

    public final JSONObject toJson() {
        // Any Throwable from building the object, such as the checked JSONException that
        // org.json's put declares, is rethrown unchanged through sneakyThrow, so toJson declares
        // no checked exception.
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("partialKeywords", new JSONArray(this.partialKeywords));
            jSONObject.put("exactKeywords", new JSONArray(this.exactKeywords));
            jSONObject.put("regexPatterns", new JSONArray(this.regexPatterns));
            jSONObject.put("devOverlay", this.devOverlay);
            jSONObject.put("renderStats", this.renderStats);
            jSONObject.put("cloudSyncEnabled", this.cloudSyncEnabled);
            return jSONObject;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DanmakuBlockConfig)) return false;
        DanmakuBlockConfig danmakuBlockConfig = (DanmakuBlockConfig) obj;
        if (!UtilsKt.areEqual(this.partialKeywords, danmakuBlockConfig.partialKeywords)) return false;
        if (!UtilsKt.areEqual(this.exactKeywords, danmakuBlockConfig.exactKeywords)) return false;
        if (!UtilsKt.areEqual(this.regexPatterns, danmakuBlockConfig.regexPatterns)) return false;
        if (this.devOverlay != danmakuBlockConfig.devOverlay) return false;
        if (this.renderStats != danmakuBlockConfig.renderStats) return false;
        return this.cloudSyncEnabled == danmakuBlockConfig.cloudSyncEnabled;
    }

    public final int hashCode() {
        // Starts from partialKeywords.hashCode() times 31 and folds in the other two lists through
        // mixHash with multiplier 31.
        int listsHash = DrawableUtil.mixHash(DrawableUtil.mixHash(this.partialKeywords.hashCode() * 31, 31, this.exactKeywords), 31, this.regexPatterns);
        // Each flag adds 1231 when true and 1237 when false, the same codes as Boolean.hashCode;
        // for example, devOverlay true and the rest false gives ((1231 + listsHash) * 31 + 1237) *
        // 31 + 1237.
        return (((((this.devOverlay ? 1231 : 1237) + listsHash) * 31) + (this.renderStats ? 1231 : 1237)) * 31) + (this.cloudSyncEnabled ? 1231 : 1237);
    }

    public final String toString() {
        boolean devOverlay = this.devOverlay;
        boolean renderStats = this.renderStats;
        boolean cloudSyncEnabled = this.cloudSyncEnabled;
        StringBuilder sb = new StringBuilder("DanmakuBlockConfig(partialKeywords=");
        sb.append(this.partialKeywords);
        sb.append(", exactKeywords=");
        sb.append(this.exactKeywords);
        sb.append(", regexPatterns=");
        sb.append(this.regexPatterns);
        sb.append(", devOverlay=");
        sb.append(devOverlay);
        sb.append(", renderStats=");
        sb.append(renderStats);
        sb.append(", cloudSyncEnabled=");
        sb.append(cloudSyncEnabled);
        sb.append(")");
        return sb.toString();
    }

    /**
     * With bit 1 of defaultsMask set, a fresh empty list replaces partialKeywords, so mask 1
     * yields all-empty lists whatever was passed. With mask 0 the given list is kept and must pass
     * the null check. Every flag starts false.
     */
    public DanmakuBlockConfig(int defaultsMask, ArrayList partialKeywords) {
        this((defaultsMask & 1) != 0 ? new ArrayList() : partialKeywords, new ArrayList(), new ArrayList(), false, false, false);
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as is; the
        // RuntimeException return type is never produced and only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
