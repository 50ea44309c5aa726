/*
 * One broadcast receiver whose kind, fixed at construction, decides what a broadcast does with the
 * payload object. Kind 0 refreshes audio capabilities, kind 1 classifies the active network and
 * reports it to a ConnectivityMonitor2, kind 2 tracks network identity and resets shared rate
 * statistics when it changes, kind 3 defers work to an executor, and any other kind debounces a
 * BadgeUpdater task. The payload must be of the type the chosen kind casts it to, or onReceive
 * throws ClassCastException.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import androidx.media3.common.util.Util;

import java.util.Set;
import java.util.concurrent.Executor;

public final class ConnectivityReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object payload;

    public ConnectivityReceiver(int which, Object target) {
        super();
        this.kind = which;
        this.payload = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                // The sticky broadcast replayed at registration is skipped, so capabilities are
                // only pushed for changes that arrive after the receiver was registered.
                if (!isInitialStickyBroadcast()) {
                    BroadcastTarget holder = (BroadcastTarget) this.payload;
                    holder.onBroadcast(androidx.media3.exoplayer.audio.AudioCapabilities.getCapabilities(context, holder.filter, holder.flags));
                }
                return;
            case 1:
                ConnectivityMonitor2 owner = (ConnectivityMonitor2) this.payload;
                // State 0 remains when the connectivity service is missing, when reading network
                // info throws SecurityException, or when an NR subtype is seen below API 29; state
                // 1 means there is no connected network.
                int state = 0;
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
                if (cm != null) {
                    try {
                        NetworkInfo info = cm.getActiveNetworkInfo();
                        if (info != null && info.isConnected()) {
                            // Android network types: mobile (0) and its DUN and HIPRI variants (4,
                            // 5) are graded by subtype, Wi-Fi (1) gives 2, WiMAX (6) gives 5,
                            // Ethernet (9) gives 7 and any other type gives 8.
                            switch (info.getType()) {
                                case 0:
                                case 4:
                                case 5:
                                    // Subtypes GPRS and EDGE (1, 2) give 3, LTE (13) gives 5,
                                    // IWLAN (18) gives 2 like Wi-Fi, the listed 3G-era subtypes
                                    // give 4, and unlisted ones such as 0 or 16 fall to the
                                    // default 6.
                                    switch (info.getSubtype()) {
                                        case 1:
                                        case 2:
                                            state = 3;
                                            break;
                                        case 13:
                                            state = 5;
                                            break;
                                        case 18:
                                            state = 2;
                                            break;
                                        case 20:
                                            if (Util.SDK_INT >= 29) {
                                                state = 9;
                                            }
                                            break;
                                        default:
                                            state = 6;
                                            break;
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 14:
                                        case 15:
                                        case 17:
                                            state = 4;
                                            break;
                                    }
                                    break;
                                case 1:
                                    state = 2;
                                    break;
                                case 6:
                                    state = 5;
                                    break;
                                case 9:
                                    state = 7;
                                    break;
                                default:
                                    state = 8;
                                    break;
                            }
                        } else {
                            state = 1;
                        }
                    } catch (SecurityException ignored) {
                        state = 0;
                    }
                }
                // On API 31 and later an LTE reading is not dispatched directly. A
                // NetworkTypeListener for the owner is registered on the main executor and
                // unregistered right away, which leaves the report to that listener. If either
                // call throws, 5 is dispatched instead.
                if (Util.SDK_INT >= 31 && state == 5) {
                    try {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
                        NetworkTypeListener listener = new NetworkTypeListener(owner);
                        Executor executor = context.getMainExecutor();
                        tm.registerTelephonyCallback(executor, listener);
                        tm.unregisterTelephonyCallback(listener);
                    } catch (RuntimeException e) {
                        ConnectivityMonitor2.dispatchState(5, owner);
                    }
                } else {
                    ConnectivityMonitor2.dispatchState(state, owner);
                }
                return;
            case 2:
                NetworkInfo active = ((ConnectivityManager) this.payload).getActiveNetworkInfo();
                if (active != null) {
                    if (!active.isConnected()) {
                        active = null;
                    }
                    if (active != null) {
                        // The key joins type, subtype and extra info with slashes, so type 1,
                        // subtype 0 and null extra info give "1/0/null"; only connected networks
                        // reach this point.
                        String newKey = active.getType() + "/" + active.getSubtype() + "/" + active.getExtraInfo();
                        String lastKey = MultiConnectionDataSource.cronetUserAgent;
                        Set rejected = MultiConnectionDataSource.noRetryCodes;
                        MultiConnectionDataSource.cronetUserAgent = newKey;
                        // The first key seen is only stored. The shared pool's gaps and rates ring
                        // buffers are emptied, by zeroing head and size under the pool's lock,
                        // only when a later key differs from the stored one.
                        if (lastKey != null && !lastKey.equals(newKey)) {
                            RateTracker tracker = MultiConnectionDataSource.sharedPool;
                            synchronized (tracker) {
                                RingBuffer2 buf = tracker.gaps;
                                buf.head = 0;
                                buf.size = 0;
                                RingBuffer2 rates = tracker.rates;
                                rates.head = 0;
                                rates.size = 0;
                            }
                        }
                    }
                }
                return;
            case 3:
                // The receiver only queues a MonitorTask with argument 2 on the monitor's
                // executor, which keeps that work off the thread that delivers broadcasts.
                ConnectivityMonitor3.executor.execute(new MonitorTask((ConnectivityMonitor3) this.payload, 2));
                return;
            default:
                BadgeUpdater receiver = (BadgeUpdater) this.payload;
                Runnable task = receiver.dynamicTask;
                Handler handler = receiver.mainHandler;
                // Every broadcast first cancels the pending task. While connected, a burst of
                // broadcasts therefore collapses into one run, one second after the last
                // broadcast, and a disconnect leaves nothing scheduled.
                if (!receiver.isNetworkConnected()) {
                    handler.removeCallbacks(task);
                } else {
                    handler.removeCallbacks(task);
                    handler.postDelayed(task, 1000L);
                }
                return;
        }
    }
}
