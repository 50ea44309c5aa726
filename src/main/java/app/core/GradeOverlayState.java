/*
 * Immutable record of a grade overlay: its views (stars, info, average, close button, progress
 * ring), the command and grade id, the original count and average, a submitted flag and a failure
 * count. A change is made by copying through copy$default, never by mutation. equals, hashCode and
 * toString cover all twelve fields.
 */
package app.core;

import android.widget.TextView;

import java.util.List;

public final class GradeOverlayState {
    public final TextView avgTv;
    public final DanmakuCommand dm;
    public final TextView closeBtn;
    public final long gradeId;
    public final TextView infoTv;
    public final double origAvg;
    public final int origCount;
    public final CircularProgressView2 ring;
    public final int starCount;
    public final List starViews;
    public final boolean submitted;
    public final int failCount;

    public GradeOverlayState(DanmakuCommand danmakuCommand, long j, List list, int i, TextView textView, TextView textView2, TextView textView3, CircularProgressView2 circularProgressView, int i2, double d, boolean z, int i3) {
        this.dm = danmakuCommand;
        this.gradeId = j;
        this.starViews = list;
        this.starCount = i;
        this.infoTv = textView;
        this.avgTv = textView2;
        this.closeBtn = textView3;
        this.ring = circularProgressView;
        this.origCount = i2;
        this.origAvg = d;
        this.submitted = z;
        this.failCount = i3;
    }

    /**
     * Builds a new state with submitted always set to z. failCount becomes i unless bit 2048 (1 <<
     * 11, the twelfth constructor slot) is set in i2, in which case the old value is kept. For
     * example, copy$default(s, true, 0, 2048) marks it submitted and keeps failCount, while
     * copy$default(s, false, 3, 0) sets failCount to 3. All other fields, view references
     * included, are shared with the source.
     */
    public static GradeOverlayState copy$default(GradeOverlayState gradeOverlayState, boolean z, int i, int i2) {
        DanmakuCommand danmakuCommand = gradeOverlayState.dm;
        long j = gradeOverlayState.gradeId;
        List list = gradeOverlayState.starViews;
        int i3 = gradeOverlayState.starCount;
        TextView textView = gradeOverlayState.infoTv;
        TextView textView2 = gradeOverlayState.avgTv;
        TextView textView3 = gradeOverlayState.closeBtn;
        CircularProgressView2 circularProgressView = gradeOverlayState.ring;
        int i4 = gradeOverlayState.origCount;
        double d = gradeOverlayState.origAvg;
        if ((i2 & 2048) != 0) {
            i = gradeOverlayState.failCount;
        }
        return new GradeOverlayState(danmakuCommand, j, list, i3, textView, textView2, textView3, circularProgressView, i4, d, z, i);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GradeOverlayState)) {
            return false;
        }
        GradeOverlayState gradeOverlayState = (GradeOverlayState) obj;
        // Object fields are compared with UtilsKt.areEqual and origAvg with Double.compare, so NaN
        // equals NaN but 0.0 and -0.0 differ.
        return UtilsKt.areEqual(this.dm, gradeOverlayState.dm) && this.gradeId == gradeOverlayState.gradeId && UtilsKt.areEqual(this.starViews, gradeOverlayState.starViews) && this.starCount == gradeOverlayState.starCount && UtilsKt.areEqual(this.infoTv, gradeOverlayState.infoTv) && UtilsKt.areEqual(this.avgTv, gradeOverlayState.avgTv) && UtilsKt.areEqual(this.closeBtn, gradeOverlayState.closeBtn) && UtilsKt.areEqual(this.ring, gradeOverlayState.ring) && this.origCount == gradeOverlayState.origCount && Double.compare(this.origAvg, gradeOverlayState.origAvg) == 0 && this.submitted == gradeOverlayState.submitted && this.failCount == gradeOverlayState.failCount;
    }

    public final int hashCode() {
        // hashCode is called directly on dm, the views and the ring, so these must be non-null.
        // The long id is folded by XOR of its two halves, and submitted maps to 1231 or 1237, as
        // Boolean.hashCode does.
        int hashCode = this.dm.hashCode() * 31;
        long j = this.gradeId;
        int c = (DrawableUtils.accumulateHash((hashCode + ((int) (j ^ (j >>> 32)))) * 31, 31, this.starViews) + this.starCount) * 31;
        return ((((Double.hashCode(this.origAvg) + ((((this.ring.hashCode() + ((this.closeBtn.hashCode() + ((this.avgTv.hashCode() + ((this.infoTv.hashCode() + c) * 31)) * 31)) * 31)) * 31) + this.origCount) * 31)) * 31) + (this.submitted ? 1231 : 1237)) * 31) + this.failCount;
    }

    public final String toString() {
        return "GradeOverlayState(dm=" + this.dm + ", gradeId=" + this.gradeId + ", starViews=" + this.starViews + ", starCount=" + this.starCount + ", infoTv=" + this.infoTv + ", avgTv=" + this.avgTv + ", closeBtn=" + this.closeBtn + ", ring=" + this.ring + ", origCount=" + this.origCount + ", origAvg=" + this.origAvg + ", submitted=" + this.submitted + ", failCount=" + this.failCount + ')';
    }
}
