/*
 * Mutable state for one row: the requested and actual `qn`, a label, the row's views, and stream
 * details filled in later. The details are codec, audio quality id, width, height, frame rate,
 * video bandwidth and byte count. It also carries loading, ready, VIP and error fields and an
 * optional `DownloadEntry`. Until they are set, the details are empty strings or zeros,
 * `loadingSize` is true and `entry` is null. `equals`, `hashCode` and `toString` include every
 * field, views too, and since most fields are mutable, the hash changes whenever one of them does.
 */
package app.core;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowState {
    public int requestedQn;
    public int qn;
    public String label;

    public final LinearLayout rowView;
    public final TextView titleText;
    public final TextView detailText;
    public final TextView statusText;
    public final TextView button;

    public String codec = "";
    public int audioQualityId = 0;
    public int width = 0;
    public int height = 0;
    public String frameRate = "";
    public int videoBandwidth = 0;
    public long bytes = 0;

    /**
     * A new row starts in the loading-size state and not ready, until its details are filled in.
     */
    public boolean loadingSize = true;
    public boolean ready = false;
    public boolean vipRequired = false;
    public String errorText = "";
    public DownloadEntry entry = null;

    public RowState(int requestedQn, int qn, String label,
                    LinearLayout rowView, TextView titleText, TextView detailText,
                    TextView statusText, TextView button) {
        // `label` must be non-null; a null label is rejected here, before any field is assigned.
        UtilsKt.checkParameterIsNotNull("label", label);
        this.requestedQn = requestedQn;
        this.qn = qn;
        this.label = label;
        this.rowView = rowView;
        this.titleText = titleText;
        this.detailText = detailText;
        this.statusText = statusText;
        this.button = button;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RowState)) return false;
        RowState state = (RowState) other;
        // Views are compared with `equals`, so two rows match only if they hold equal view objects
        // as well as identical details.
        return requestedQn == state.requestedQn && qn == state.qn && UtilsKt.areEqual(label, state.label)
                && rowView.equals(state.rowView) && titleText.equals(state.titleText)
                && detailText.equals(state.detailText) && statusText.equals(state.statusText)
                && button.equals(state.button) && UtilsKt.areEqual(codec, state.codec)
                && audioQualityId == state.audioQualityId && width == state.width && height == state.height
                && UtilsKt.areEqual(frameRate, state.frameRate) && videoBandwidth == state.videoBandwidth
                && bytes == state.bytes && loadingSize == state.loadingSize && ready == state.ready
                && vipRequired == state.vipRequired && errorText.equals(state.errorText)
                && UtilsKt.areEqual(entry, state.entry);
    }

    @Override
    public final int hashCode() {
        // Each step folds in one field with the usual ×31 chain, in the same field order that
        // `equals` checks them.
        int result = DrawableUtils.combineHash((requestedQn * 31 + qn) * 31, 31, label);
        result = (rowView.hashCode() + result) * 31;
        result = (titleText.hashCode() + result) * 31;
        result = (detailText.hashCode() + result) * 31;
        result = (statusText.hashCode() + result) * 31;
        result = DrawableUtils.combineHash((button.hashCode() + result) * 31, 31, codec);
        result = (((result + audioQualityId) * 31 + width) * 31 + height) * 31;
        result = (DrawableUtils.combineHash(result, 31, frameRate) + videoBandwidth) * 31;
        // The long is folded as `bytes ^ (bytes >>> 32)`, so 2^32 + 1 hashes like 0, and 2^32
        // hashes like 1. Booleans add 1231 for true and 1237 for false, as `Boolean.hashCode`
        // does.
        result = (result + (int) (bytes ^ bytes >>> 32)) * 31 + (loadingSize ? 1231 : 1237);
        result = (result * 31 + (ready ? 1231 : 1237)) * 31 + (vipRequired ? 1231 : 1237);
        result = DrawableUtils.combineHash(result * 31, 31, errorText);
        // A missing `entry` adds 0.
        return result + (entry == null ? 0 : entry.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder builder = DrawableUtils.newBuilder("RowState(requestedQn=", requestedQn, ", qn=", qn, ", label=");
        builder.append(label);
        builder.append(", rowView=");
        builder.append(rowView);
        builder.append(", titleText=");
        builder.append(titleText);
        builder.append(", detailText=");
        builder.append(detailText);
        builder.append(", statusText=");
        builder.append(statusText);
        builder.append(", button=");
        builder.append(button);
        builder.append(", codec=");
        builder.append(codec);
        builder.append(", audioQualityId=");
        builder.append(audioQualityId);
        builder.append(", width=");
        DrawableUtils.appendIntPair(builder, width, ", height=", height, ", frameRate=");
        return builder.append(frameRate).append(", videoBandwidth=").append(videoBandwidth).append(", bytes=")
                .append(bytes).append(", loadingSize=").append(loadingSize).append(", ready=").append(ready)
                .append(", vipRequired=").append(vipRequired).append(", errorText=").append(errorText)
                .append(", entry=").append(entry).append(")").toString();
    }
}
