/*
 * Media3 TransferListener whose kind picks the statistic kept on the activity it was built with.
 * Kind 0 records the time of the last network bytes on a NativePlayerActivity and clears its stall
 * flag. Kind 1 adds bytes and request counts to the per-DataSpec TransferStats that
 * NativePlayerActivity.statsFor finds. Other kinds keep a running byte total and timed bandwidth
 * samples on a LivePlayerActivity. The remaining callbacks only check that dataSpec is non-null.
 */
package app.core;

import android.app.Activity;
import android.os.SystemClock;

import android.util.Pair;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativePlayerActivity;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class TransferStatsListener implements TransferListener {

    public final int kind;
    /**
     * Cast per kind, so kinds 0 and 1 need a NativePlayerActivity and any other kind needs a
     * LivePlayerActivity; otherwise a ClassCastException follows.
     */
    public final Activity activity;

    public TransferStatsListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isFirst, int bytesTransferred) {
        switch (kind) {
            case 0:

                UtilsKt.checkParameterIsNotNull("dataSpec", dataSpec);
                // Media3 passes true in this position for network transfers, so local reads
                // neither refresh the timestamp nor clear the stall flag.
                if (isFirst) {
                    ((NativePlayerActivity) activity).lastTransferTime = SystemClock.elapsedRealtime();
                    ((NativePlayerActivity) activity).transferStalled = false;
                }
                break;
            case 1:

                UtilsKt.checkParameterIsNotNull("dataSpec", dataSpec);
                // A DataSpec with no stats entry, or an entry without a counter, is not counted.
                TransferStats entryForDataSpec = NativePlayerActivity.statsFor((NativePlayerActivity) activity, dataSpec);
                if (entryForDataSpec != null) {
                    AtomicLong atomicLong = entryForDataSpec.byteCount;
                    if (atomicLong != null) {
                        atomicLong.addAndGet(bytesTransferred);
                    }
                }
                break;
            default:

                UtilsKt.checkParameterIsNotNull("dataSpec", dataSpec);
                if (isFirst && bytesTransferred > 0) {
                    long totalBytes = ((LivePlayerActivity) activity).bytesLoaded.addAndGet(bytesTransferred);
                    long now = System.currentTimeMillis();
                    // At most one sample is taken per interval. With a 1000 ms interval and the
                    // last sample at 10000, a callback at 10600 only adds to the total. A callback
                    // at 11000 stores (11000, total) and trims old samples.
                    if (now - ((LivePlayerActivity) activity).lastBytesSampleTime >= ((LivePlayerActivity) activity).bandwidthSampleIntervalMs) {
                        ((LivePlayerActivity) activity).lastBytesSampleTime = now;
                        ((LivePlayerActivity) activity).bandwidthSamples.addLast(new Pair(Long.valueOf(now), Long.valueOf(totalBytes)));
                        ((LivePlayerActivity) activity).trimBandwidthSamples(now);
                    }
                }
                break;
        }
    }

    @Override
    public final void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isFirst) {
        switch (kind) {
            default:

                UtilsKt.checkParameterIsNotNull("dataSpec", dataSpec);
                break;
        }
    }

    @Override
    public final void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        switch (kind) {
            default:

                UtilsKt.checkParameterIsNotNull("dataSpec", dataSpec);
                break;
        }
    }

    @Override
    public final void onTransferStart(DataSource source, DataSpec dataSpec, boolean isFirst) {
        switch (kind) {
            case 1:

                UtilsKt.checkParameterIsNotNull("dataSpec", dataSpec);
                // Each transfer start counts as one request for the matching entry.
                TransferStats entryForDataSpec = NativePlayerActivity.statsFor((NativePlayerActivity) activity, dataSpec);
                if (entryForDataSpec != null) {
                    AtomicInteger atomicInteger = entryForDataSpec.requestCount;
                    if (atomicInteger != null) {
                        atomicInteger.incrementAndGet();
                    }
                }
                break;
            default:

                UtilsKt.checkParameterIsNotNull("dataSpec", dataSpec);
                break;
        }
    }
}
