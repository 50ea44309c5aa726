/*
 * Value holder for six lists of title-filter strings, split into keywords and regexes for home
 * titles, home tags and articles. toJson writes each list as a JSON array under its field name.
 * equals, hashCode and toString cover all six fields in the same order. The short constructor
 * always starts the four home lists empty and uses bit flags to swap either article list for a new
 * empty one.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TitleShieldConfig {

    public final ArrayList homeKeywords;
    public final ArrayList homeRegex;
    public final ArrayList homeTagKeywords;
    public final ArrayList homeTagRegex;
    public final List articleKeywords;
    public final List articleRegex;

    public TitleShieldConfig(ArrayList homeKeywords, ArrayList homeRegex, ArrayList homeTagKeywords, ArrayList homeTagRegex, List articleKeywords, List articleRegex) {
        UtilsKt.checkParameterIsNotNull("articleKeywords", articleKeywords);
        UtilsKt.checkParameterIsNotNull("articleRegex", articleRegex);
        this.homeKeywords = homeKeywords;
        this.homeRegex = homeRegex;
        this.homeTagKeywords = homeTagKeywords;
        this.homeTagRegex = homeTagRegex;
        this.articleKeywords = articleKeywords;
        this.articleRegex = articleRegex;
    }

    public final JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("homeKeywords", new JSONArray(this.homeKeywords));
            jsonObject.put("homeRegex", new JSONArray(this.homeRegex));
            jsonObject.put("homeTagKeywords", new JSONArray(this.homeTagKeywords));
            jsonObject.put("homeTagRegex", new JSONArray(this.homeTagRegex));
            jsonObject.put("articleKeywords", new JSONArray(this.articleKeywords));
            jsonObject.put("articleRegex", new JSONArray(this.articleRegex));
            return jsonObject;
        } catch (Throwable th) {
            // rethrow$ throws the caught exception itself, unchanged, so a JSONException from put
            // escapes without being wrapped or declared.
            throw rethrow$(th);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TitleShieldConfig) {
                TitleShieldConfig titleShieldConfig = (TitleShieldConfig) obj;
                // All six lists must match under areEqual; a mismatch in any of them returns
                // false.
                if (UtilsKt.areEqual(this.homeKeywords, titleShieldConfig.homeKeywords) && UtilsKt.areEqual(this.homeRegex, titleShieldConfig.homeRegex) && UtilsKt.areEqual(this.homeTagKeywords, titleShieldConfig.homeTagKeywords) && UtilsKt.areEqual(this.homeTagRegex, titleShieldConfig.homeTagRegex) && UtilsKt.areEqual(this.articleKeywords, titleShieldConfig.articleKeywords) && UtilsKt.areEqual(this.articleRegex, titleShieldConfig.articleRegex)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds homeKeywords through homeTagRegex with the multiplier 31, then mixes in
        // articleKeywords through combineHash and adds articleRegex last.
        return this.articleRegex.hashCode() + DrawableUtils.combineHash((this.homeTagRegex.hashCode() + ((this.homeTagKeywords.hashCode() + ((this.homeRegex.hashCode() + (this.homeKeywords.hashCode() * 31)) * 31)) * 31)) * 31, 31, this.articleKeywords);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("TitleShieldConfig(homeKeywords=");
        sb.append(this.homeKeywords);
        sb.append(", homeRegex=");
        sb.append(this.homeRegex);
        sb.append(", homeTagKeywords=");
        sb.append(this.homeTagKeywords);
        sb.append(", homeTagRegex=");
        sb.append(this.homeTagRegex);
        sb.append(", articleKeywords=");
        sb.append(this.articleKeywords);
        sb.append(", articleRegex=");
        sb.append(this.articleRegex);
        sb.append(")");
        return sb.toString();
    }

    public TitleShieldConfig(ArrayList arrayList, ArrayList arrayList2, int i) {
        // Bit 16 of i swaps articleKeywords for a new empty list and bit 32 does the same for
        // articleRegex; for example, i=48 leaves all six lists empty, while i=0 keeps both
        // arguments.
        this(new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), (i & 16) != 0 ? new ArrayList() : arrayList, (i & 32) != 0 ? new ArrayList() : arrayList2);
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        // The unchecked cast lets a checked Throwable be thrown without a throws clause for it;
        // the RuntimeException return type only lets callers write "throw" before the call.
        throw (T) th;
    }

}
