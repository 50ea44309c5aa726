/*
 * Runs one of two deferred tasks, chosen by which constructor built it. The arguments are kept in
 * generic Object fields and cast back in run. The Map constructor sets mode 0, which forwards a
 * payload to the LivePlayerActivity held by a LiveSocket through onDanmaku and does nothing once
 * that activity is null. The List constructor sets mode 1, which runs every PlatformAdapter in the
 * list against the holder's context and the BackupSource. It collects one SaveResult per adapter
 * and posts a TaskRunnable5 with the results to the given Handler.
 */
package app.core;

import android.content.Context;
import android.os.Handler;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativeMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ActionRunnable6 implements Runnable {
    /**
     * Fixed by the constructor, 0 or 1; run treats every value other than 0 as the List task.
     */
    public final int mode;
    public final Object payload;
    /**
     * Each Object field holds a different type per mode: in mode 0, handler and extra are
     * SerializableLong and context is a String; in mode 1 they are Handler, NativeMainActivity and
     * BackupSource.
     */
    public final Object holder;
    public final Object context;
    public final Object handler;
    public final Object extra;
    public final int position;

    public ActionRunnable6(List payload, SettingsPanel2 holder, BackupSource context,
                           Handler handler, NativeMainActivity extra, int position) {
        this.mode = 1;
        this.payload = payload;
        this.holder = holder;
        this.context = context;
        this.handler = handler;
        this.extra = extra;
        this.position = position;
    }

    /**
     * The parameter order differs from the field names, as position comes before the two
     * SerializableLong values that land in handler and extra.
     */
    public ActionRunnable6(Map payload, LiveSocket holder, String context,
                           int position, SerializableLong handler, SerializableLong extra) {
        this.mode = 0;
        this.payload = payload;
        this.holder = holder;
        this.context = context;
        this.position = position;
        this.handler = handler;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Map payload = (Map) this.payload;
                LiveSocket holder = (LiveSocket) this.holder;
                String context = (String) this.context;
                SerializableLong handler = (SerializableLong) this.handler;
                SerializableLong extra = (SerializableLong) this.extra;
                int position = this.position;
                // A null map is replaced by EmptyMaps.INSTANCE, so onDanmaku always receives a map
                // together with the position and both long values.
                if (payload != null) {
                    LivePlayerActivity activity = holder.activity;
                    if (activity != null) {
                        activity.onDanmaku(context, position, handler.value, extra.value, payload);
                    }
                } else {
                    LivePlayerActivity activity = holder.activity;
                    if (activity != null) {
                        activity.onDanmaku(context, position, handler.value, extra.value, EmptyMaps.INSTANCE);
                    }
                }
                return;
            }
            default: {
                final List payload = (List) this.payload;
                final SettingsPanel2 holder = (SettingsPanel2) this.holder;
                final BackupSource context = (BackupSource) this.context;
                final Handler handler = (Handler) this.handler;
                final NativeMainActivity extra = (NativeMainActivity) this.extra;
                final int position = this.position;

                // Sized to the adapter count, since exactly one SaveResult is added per adapter,
                // whether it succeeded or failed.
                final ArrayList list = new ArrayList(payload.size());
                for (Object obj : payload) {
                    PlatformAdapter strategy = (PlatformAdapter) obj;
                    ApplyResult result;
                    // Any Throwable from one adapter is caught, so the remaining adapters still
                    // run and the post still happens.
                    try {
                        Context context2 = holder.getContext();
                        UtilsKt.checkNotNullParam("getContext(...)", context2);
                        result = strategy.run(context2, context);
                    } catch (Throwable t) {
                        // The failure message falls back to the simple class name; for example, a
                        // NullPointerException with no message is recorded as
                        // "NullPointerException" with result code 0.
                        String message = t.getMessage();
                        if (message == null) {
                            message = t.getClass().getSimpleName();
                        }
                        result = new ApplyResult(message, 0);
                    }
                    list.add(new SaveResult(strategy, result));
                }
                // Posting makes TaskRunnable5 run on the Handler's thread after every adapter has
                // finished, carrying position, the constant 10, the results, the holder and the
                // activity.
                handler.post(new TaskRunnable5(position, 10, list, holder, extra));
                return;
            }
        }
    }
}
