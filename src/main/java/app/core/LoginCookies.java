/*
 * Immutable record of three login cookie strings, with equality, hashing and text form built from
 * all three. biliJct and midStr are checked non-null when constructed; sessdata is not checked
 * there.
 */
package app.core;

public final class LoginCookies {
    public final String sessdata;
    public final String biliJct;
    public final String midStr;

    public LoginCookies(String sessdata, String biliJct, String midStr) {
        UtilsKt.checkParameterIsNotNull("biliJct", biliJct);
        UtilsKt.checkParameterIsNotNull("midStr", midStr);
        this.sessdata = sessdata;
        this.biliJct = biliJct;
        this.midStr = midStr;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LoginCookies)) return false;
        LoginCookies other = (LoginCookies) obj;
        if (!UtilsKt.areEqual(this.sessdata, other.sessdata)) return false;
        if (!UtilsKt.areEqual(this.biliJct, other.biliJct)) return false;
        if (!UtilsKt.areEqual(this.midStr, other.midStr)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // sessdata.hashCode() is called directly, so hashing needs a non-null sessdata even though
        // the constructor accepts null.
        return this.midStr.hashCode() + DrawableUtils.hashStep(this.sessdata.hashCode() * 31, 31, this.biliJct);
    }

    @Override
    public final String toString() {
        return DrawableUtils.finishString(StringUtil.appendAll("CookieLoginFields(sessdata=", this.sessdata, ", biliJct=", this.biliJct, ", midStr="), this.midStr, ")");
    }
}
