/*
 * Runs one of many unrelated jobs on the object held in callback, chosen by the int kind. Kinds 1
 * and 2 block in loops that return only when stopped or when no work is left. Kind 0 lowers the
 * calling thread to background priority before running the wrapped Runnable. Kinds 4, 6, 8, 13 and
 * 14 do their work once. The other kinds poll: they do their work and post this same task again on
 * a Handler, so each loop stops when its condition fails or the task is removed from that Handler.
 */
package app.core;

import okhttp3.internal.connection.RealConnectionPool;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public final class ScheduledTask implements Runnable {
   public final int field;
   public final Object callback;

   public ScheduledTask(int i, Object callback) {
      this.field = i;
      this.callback = callback;
   }

   @Override
   public final void run() {
      int field = this.field;
      int index = 0;
      switch(field) {
         case 0:
            android.os.Process.setThreadPriority(10);
            ((Runnable)this.callback).run();
            return;
         case 1: {
            ActiveResourceMap worker = (ActiveResourceMap)this.callback;
            // Loops until worker.stopped is set, and each queue.remove() yields one reference to
            // clean up. An interrupt is flagged on the thread again instead of ending the loop.
            while(!worker.stopped) {
               try {
                  worker.cleanup((TargetWeakReference)worker.queue.remove());
               } catch (InterruptedException e) {
                  Thread.currentThread().interrupt();
               }
            }
            return;
         }
         case 2:
            // The connection pool's cleanup loop (okhttp's RealConnectionPool, served).
            while(true) {
               // cleanup returns -1 when no further cleanup is due, which ends the loop, and
               // otherwise the nanoseconds until the next pass; 0 runs it again at once.
               long delayNanos = ((RealConnectionPool)this.callback).cleanup(System.nanoTime());
               if(delayNanos == -1L) {
                  return;
               }

               if(delayNanos > 0L) {
                  // wait takes millis plus a nanosecond remainder, so 1500000 ns becomes wait(1,
                  // 500000). Waiting on the pool's monitor needs the synchronized block, and a
                  // notify on the pool ends the wait early.
                  long delayMillis = delayNanos / 1000000L;
                  long remainderNanos = delayNanos - 1000000L * delayMillis;
                  RealConnectionPool scheduler = (RealConnectionPool)this.callback;
                  synchronized(scheduler) {
                     try {
                        ((RealConnectionPool)this.callback).wait(delayMillis, (int)remainderNanos);
                     } catch (InterruptedException e) {
                        // an interrupted wait just re-checks the schedule
                     }
                  }
               }
            }
         case 3: {
            SystemInfoOverlay overlay = (SystemInfoOverlay)this.callback;
            overlay.updateStats();
            overlay.handler.postDelayed(this, 500L);
            return;
         }
         case 4: {
            FadeController controller = (FadeController)this.callback;
            ValueAnimator animator = controller.animator;
            int phase = controller.phase;
            // Phase 1 still has its animator running, so it is cancelled first; phase 2 fades from
            // where it stands; any other phase leaves the fade alone.
            if(phase != 1) {
               if(phase != 2) {
                  return;
               }
            } else {
               animator.cancel();
            }

            controller.phase = 3;
            // Phase 3 fades from the current animated value down to 0 over 500 ms, so a half-faded
            // view continues from where it is.
            animator.setFloatValues((Float)animator.getAnimatedValue(), 0.0F);
            animator.setDuration(500);
            animator.start();
            return;
         }
         case 5: {
            OverlayHolder holder = (OverlayHolder)this.callback;
            // Polls GamepadInput every 60 ms. A key code of 0 shows the no-key text; otherwise the
            // name, the code and the source in hex are shown. Stick values print signed, so 0.5
            // shows as +0.50. A null view is skipped, but polling goes on.
            int lastKeyCode = GamepadInput.lastKeyCode;
            TextView keyView = (TextView)holder.keyView;
            if(keyView != null) {
               keyView.setText(lastKeyCode == 0 ? ((Activity)holder.activity).getString(R.string.gamepad_diag_key_none)
                     : String.format("Key: " + GamepadInput.lastKeyName + " (" + lastKeyCode + ") src=0x%X",
                     Arrays.copyOf(new Object[]{Integer.valueOf(GamepadInput.lastSource)}, 1)));
            }

            TextView stickView = (TextView)holder.stickView;
            if(stickView != null) {
               stickView.setText(String.format("L: %+.2f, %+.2f   R: %+.2f, %+.2f   Hat: %+.0f, %+.0f", Arrays.copyOf(new Object[]{Float.valueOf(GamepadInput.stickLeftX), Float.valueOf(GamepadInput.stickLeftY), Float.valueOf(GamepadInput.stickRightX), Float.valueOf(GamepadInput.stickRightY), Float.valueOf(GamepadInput.hatX), Float.valueOf(GamepadInput.hatY)}, 6)));
            }

            TextView triggerView = (TextView)holder.triggerView;
            if(triggerView != null) {
               triggerView.setText(String.format("LT: %.2f   RT: %.2f", Arrays.copyOf(new Object[]{Float.valueOf(GamepadInput.leftTrigger), Float.valueOf(GamepadInput.rightTrigger)}, 2)));
            }

            ((Handler)((OverlayHolder)this.callback).handler).postDelayed(this, 60L);
            return;
         }
         case 6:
            // The leanback grid layout manager's deferred layout request (the class itself is not
            // public, so it is reached as the RecyclerView layout manager it is).
            ((RecyclerView.LayoutManager)this.callback).requestLayout();
            return;
         case 7: {
            TimerMode none = TimerMode.NONE;
            TimerMode fiveMinute = TimerMode.FIVE_MINUTE;
            TimerMode countdown = TimerMode.COUNTDOWN;
            long remainingSecs = 0L;
            HintBannerOverlay overlay = (HintBannerOverlay)this.callback;
            Handler handler = overlay.handler;
            Activity activity = overlay.activity;
            // A disabled limit resets the countdown marker, hides the banner and does not repost,
            // which ends this loop. A finishing or destroyed activity also ends it, without
            // touching the banner.
            if(!KidsMode.isTimeLimitEnabled()) {
               HintBannerOverlay.lastHiddenAtMs = Long.MIN_VALUE;
               overlay.hide(false);
            } else if(!activity.isFinishing() && !activity.isDestroyed()) {
               // When the time is used up, the banner is hidden and polling stops; the screen is
               // closed unless it is NativeMainActivity.
               if(!KidsMode.isWithinAllowedTime()) {
                  HintBannerOverlay.lastHiddenAtMs = Long.MIN_VALUE;
                  overlay.hide(false);
                  if(!(activity instanceof NativeMainActivity)) {
                     activity.finish();
                  }
               } else {
                  if(KidsMode.isTimeLimitEnabled() && KidsMode.isWithinAllowedTime()) {
                     AppPrefs prefs = AppPrefs.INSTANCE;
                     // Mode 1 counts down to a stored end time and rounds up: 1500 ms left gives
                     // (1500 + 999) / 1000 = 2 s. An end time that has already passed leaves 0.
                     if(AppPrefs.getIntPref("kids_time_limit_mode", 0) == 1) {
                        ServerClock serverClock = ServerClock.INSTANCE;
                        long nowMs = ServerClock.currentServerTimeMillis();
                        long endMs = AppPrefs.getLongPref("kids_time_duration_end_ms");
                        if(endMs > nowMs) {
                           remainingSecs = (endMs - nowMs + 999L) / 1000L;
                        }
                     } else {
                        // Otherwise the end is a minute of the day (default 1200, which is 20:00),
                        // compared with the seconds since midnight on the server clock. At
                        // 19:58:30 that leaves 72000 - 71910 = 90 s, and an end that has passed
                        // rolls over to the next day.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(ServerClock.currentServerTimeMillis());
                        long hourSecs = calendar.get(11) * 3600L;
                        long secsOfDay = calendar.get(12) * 60L + hourSecs + calendar.get(13);
                        remainingSecs = AppPrefs.getIntPref("kids_time_end_min", 1200) * 60L - secsOfDay;
                        if(remainingSecs <= 0L) {
                           remainingSecs = 86400L + remainingSecs;
                        }
                     }
                  } else {
                     remainingSecs = Long.MAX_VALUE;
                  }

                  ServerClock clock = ServerClock.INSTANCE;
                  // The epoch minute at which the time runs out. It keys the banner state, so each
                  // end time warns only once and the countdown can tell its first tick.
                  long endMinute = (ServerClock.currentServerTimeMillis() / 1000L + remainingSecs) / 60L;
                  // 1 to 30 s left selects the countdown, 31 to 300 s the five-minute warning, and
                  // anything else (0 or no limit) none. The branches below expect NONE,
                  // FIVE_MINUTE and COUNTDOWN at ordinals 0, 1 and 2.
                  int ordinal = (1L <= remainingSecs && remainingSecs < 31L ? countdown : 31L <= remainingSecs && remainingSecs < 301L ? fiveMinute : none).ordinal();
                  if(ordinal != 0) {
                     if(ordinal != 1) {
                        if(ordinal != 2) {
                           throw new ActionException(1, false);
                        }

                        overlay.cancelPendingHide();
                        // During a countdown lastHiddenAtMs holds the end minute, so the last
                        // argument to show is true only on the first tick for this end time.
                        boolean sameMinute = HintBannerOverlay.lastHiddenAtMs == endMinute;
                        HintBannerOverlay.lastHiddenAtMs = endMinute;
                        String text = activity.getString(R.string.kids_time_countdown, Long.valueOf(remainingSecs));
                        UtilsKt.checkNotNullExpressionValue("getString(...)", text);
                        overlay.show(text, countdown, !sameMinute);
                     } else {
                        HintBannerOverlay.lastHiddenAtMs = Long.MIN_VALUE;
                        // The warning shows once per end minute and is hidden after 5 s by the
                        // task kept in pendingHide. On later ticks, a banner still in countdown
                        // mode is hidden.
                        if(HintBannerOverlay.lastShownAtMs != endMinute) {
                           HintBannerOverlay.lastShownAtMs = endMinute;
                           String text = activity.getString(R.string.kids_time_warning_5m);
                           UtilsKt.checkNotNullExpressionValue("getString(...)", text);
                           overlay.show(text, fiveMinute, true);
                           UiTask3 hideTask = new UiTask3(13, overlay);
                           handler.postDelayed(hideTask, 5000L);
                           overlay.pendingHide = hideTask;
                        } else if(overlay.position == countdown) {
                           overlay.hide(true);
                        }
                     }
                  } else {
                     // Resetting the marker makes the next countdown start as a first tick.
                     HintBannerOverlay.lastHiddenAtMs = Long.MIN_VALUE;
                     if(overlay.position != none) {
                        overlay.cancelPendingHide();
                        overlay.hide(true);
                     }
                  }

                  // Only this path reposts, so polling continues while the limit is on, the
                  // activity is alive and time remains.
                  handler.postDelayed(this, 1000L);
               }
            }

            return;
         }
         case 8:
            ((Releasable)this.callback).release();
            return;
         case 9: {
            NativeMainActivity activity = (NativeMainActivity)this.callback;
            if(KidsMode.isTimeLimitEnabled()) {
               boolean withinAllowedTime = KidsMode.isWithinAllowedTime();
               boolean locked = !withinAllowedTime;
               // lastFocusResult caches the lock state, so the sidebar is rebuilt only when that
               // state flips; a null cache counts as a change on the first run.
               if(!Boolean.valueOf(locked).equals(activity.lastFocusResult)) {
                  activity.lastFocusResult = locked;
                  activity.rebuildSidebar();
               }

               // Once time is up, any tab other than 8 gets the time-up banner and is switched to
               // tab 8.
               if(!withinAllowedTime && activity.currentTab != 8) {
                  BannerView banner = activity.updateBanner;
                  if(banner == null) {
                     UtilsKt.throwUninitialized("updateBanner");
                     throw null;
                  }

                  String text = activity.getString(R.string.kids_time_up);
                  UtilsKt.checkNotNullExpressionValue("getString(...)", text);
                  BannerView.showNow(banner, text, 0L, 6);
                  activity.selectTab(8, false);
               }

               // Reposts only while the limit is enabled; turning the limit off ends this loop.
               activity.uiHandler.postDelayed(this, 1000L);
            }

            return;
         }
         case 10: {
            NetSpeedOverlay overlay = (NetSpeedOverlay)this.callback;
            overlay.updateSpeed();
            overlay.handler.postDelayed(this, 500L);
            return;
         }
         case 11:
            // Stops once the list is released or its player overlay is no longer showing; each
            // tick reloads every row's entry by id.
            if(!((OfflineCacheList)this.callback).released) {
               OverlayDismisser player = ((OfflineCacheList)this.callback).player;
               if(player != null && player.isShowing()) {
                  OfflineCacheList list = (OfflineCacheList)this.callback;
                  ArrayList items = list.items;
                  int size = items.size();
                  while(index < size) {
                     Object item = items.get(index);
                     index++;
                     RowState row = (RowState)item;
                     DownloadEntry current = row.entry;
                     DownloadEntry updated;
                     // Rows without an entry, or whose id is no longer found, keep their old
                     // state.
                     if(current != null) {
                        String id = current.id;
                        List entries = OfflineCache.cachedEntries;
                        updated = OfflineCache.findEntry(list.activity, id);
                     } else {
                        updated = null;
                     }

                     if(updated != null) {
                        row.entry = updated;
                        long totalBytes = updated.totalBytes;
                        // A size of 0 or less leaves the byte count known before.
                        if(totalBytes > 0L) {
                           row.bytes = totalBytes;
                        }

                        list.refreshItemViews(row);
                     }
                  }

                  OfflineCacheDialog.mainHandler.postDelayed(this, 1000L);
               }
            }

            return;
         case 12: {
            PlaybackReporter reporter = (PlaybackReporter)this.callback;
            PlaybackReporter.reportProgressWithMode(reporter, 0, 2);
            // The interval is read again on each tick, so a changed heartbeat takes effect with
            // the next post.
            reporter.mainHandler.postDelayed(this, reporter.heartbeatInterval());
            return;
         }
         case 13: {
            RequestManager manager = (RequestManager)this.callback;
            manager.flushRequests();
            return;
         }
         case 14:
            // The staggered grid's deferred gap check (not public in the library): its span
            // assignments are dropped and laid out again.
            ((StaggeredGridLayoutManager)this.callback).invalidateSpanAssignments();
            return;
         default: {
            AppSharedController tracker = (AppSharedController)this.callback;
            if(tracker.tracking) {
               // Until the tracker is ready, it is initialized and this task is not reposted here.
               // Once ready, it records every 5 s while tracking stays on.
               if(!tracker.ready) {
                  ((AppSharedController)this.callback).initialize();
               } else {
                  ((AppSharedController)this.callback).recordDetailed(System.currentTimeMillis());
                  ((AppSharedController)this.callback).handler.postDelayed(this, 5000L);
               }
            }

            return;
         }
      }
   }
}
