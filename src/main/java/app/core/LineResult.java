/*
 * Immutable holder of ten values for one line: authority and URL, position, a primary flag, a
 * CdnStrategy family, latency and speed as nullable Longs, bytes read, HTTP code and an ok flag.
 * equals compares all ten fields, using UtilsKt.areEqual for the two Strings and the two Longs and
 * reference equality for family. hashCode and toString cover the same ten fields, so equal objects
 * hash alike.
 */
package app.core;

public final class LineResult {
    public final String authority;
    public final String originalUrl;
    public final int index;
    public final boolean isPrimary;
    public final CdnStrategy family;
    public final Long respLatencyMs;
    public final Long speedKbps;
    public final int bytesRead;
    public final int httpCode;
    public final boolean ok;

    public LineResult(String authority, String originalUrl, int index, boolean isPrimary, CdnStrategy family, Long respLatencyMs, Long speedKbps, int bytesRead, int httpCode, boolean ok) {
        this.authority = authority;
        this.originalUrl = originalUrl;
        this.index = index;
        this.isPrimary = isPrimary;
        this.family = family;
        this.respLatencyMs = respLatencyMs;
        this.speedKbps = speedKbps;
        this.bytesRead = bytesRead;
        this.httpCode = httpCode;
        this.ok = ok;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LineResult)) return false;
        LineResult that = (LineResult) o;
        if (!UtilsKt.areEqual(authority, that.authority)) return false;
        if (!UtilsKt.areEqual(originalUrl, that.originalUrl)) return false;
        if (index != that.index) return false;
        if (isPrimary != that.isPrimary) return false;
        // family is compared by reference, so two equal-valued but distinct CdnStrategy objects
        // make results unequal.
        if (family != that.family) return false;
        if (!UtilsKt.areEqual(respLatencyMs, that.respLatencyMs)) return false;
        if (!UtilsKt.areEqual(speedKbps, that.speedKbps)) return false;
        if (bytesRead != that.bytesRead) return false;
        if (httpCode != that.httpCode) return false;
        return ok == that.ok;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 31 and adds the next field; booleans add 1231 or 1237 like
        // Boolean.hashCode. authority, originalUrl and family are dereferenced directly and must
        // be non-null here, while the two Longs count as 0 when null.
        int result = authority.hashCode();
        result = result * 31 + originalUrl.hashCode();
        result = result * 31 + index;
        result = result * 31 + (isPrimary ? 1231 : 1237);
        result = result * 31 + family.hashCode();
        result = result * 31 + (respLatencyMs == null ? 0 : respLatencyMs.hashCode());
        result = result * 31 + (speedKbps != null ? speedKbps.hashCode() : 0);
        result = result * 31 + bytesRead;
        result = result * 31 + httpCode;
        result = result * 31 + (ok ? 1231 : 1237);
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LineResult(authority=");
        sb.append(authority).append(", originalUrl=").append(originalUrl);
        sb.append(", index=").append(index).append(", isPrimary=").append(isPrimary);
        sb.append(", family=").append(family).append(", respLatencyMs=").append(respLatencyMs);
        sb.append(", speedKbps=").append(speedKbps).append(", bytesRead=").append(bytesRead);
        sb.append(", httpCode=").append(httpCode).append(", ok=").append(ok);
        sb.append(")");
        return sb.toString();
    }
}
