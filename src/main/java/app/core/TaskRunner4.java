/*
 * Runs one of several actions, chosen by type, against a target whose class depends on that type,
 * with flag as the boolean input. The target must be the class its case expects, or the cast
 * throws ClassCastException. Case 2 updates coin UI state on the player activity. Cases 3 and 5
 * make blocking network calls and post their results to a main-thread handler. The default case
 * switches time tracking on an AppSharedController, closing or opening the timing span as it does.
 */
package app.core;

import android.os.Handler;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import android.util.Log;
import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import org.json.JSONObject;

public final class TaskRunner4 implements Runnable {
    public final int type;
    public final Object target;
    public final boolean flag;

    /**
     * The parameter order is target, flag, type, which differs from the field order.
     */
    public TaskRunner4(Object target, boolean flag, int type) {
        this.type = type;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch(this.type) {
            case 0: {
                HandlerDispatcher wrapper = (HandlerDispatcher)this.target;
                boolean enabled = this.flag;
                // The player's own audio listener (media3) stores the value and announces only a
                // real change, so posting the same value again sends no duplicate event 23.
                ((AudioRendererEventListener) wrapper.listener).onSkipSilenceEnabledChanged(enabled);
                return;
            }
            case 1: {
                ValueTransform l = (ValueTransform)this.target;
                boolean aBoolean = this.flag;
                // The flag is boxed and passed to the transform; the return value is ignored.
                l.invoke(Boolean.valueOf(aBoolean));
                return;
            }
            case 2: {
                NativePlayerActivity self = (NativePlayerActivity)this.target;
                boolean success = this.flag;
                // Cleared first, so a new coin request can start whatever the outcome.
                self.coinRequestPending = false;
                if(success) {
                    // coinCount is raised before formatting, so the toast shows the new total: 2
                    // before a success shows 3.
                    Toast.makeText(self, self.getString(R.string.video_detail_coin_success, Integer.valueOf(++self.coinCount)), Toast.LENGTH_SHORT)
                            .show();
                    self.updateCoinState(1);
                    self.recordInteraction(InteractionType.COIN);
                }
                else {
                    AppPrefs app = AppPrefs.INSTANCE;
                    // The failure hint depends on whether the app API is enabled at this moment.
                    UiHelper.showActivityToast(self, AppPrefs.isAppApiEnabled() ? R.string.coin_failed_on_app : R.string.coin_failed_web_hint, self, 0);
                }
                // The buttons are refreshed after both success and failure.
                self.refreshActionButtons();
                return;
            }
            case 3: {
                CommentPanel panel = (CommentPanel)this.target;
                boolean follow = this.flag;
                BilibiliApi api = BilibiliApi.INSTANCE;
                // flag is the desired follow state for the panel's owner; this blocking call runs
                // on the current thread.
                boolean result = BilibiliApi.followUser(panel.ownerMid, follow);
                // The request result is sent back to the panel through ActionTask6 on the main
                // handler.
                CommentPanel.mainHandler().post(new ActionTask6(panel, follow, result, 2));
                return;
            }
            case 4: {
                String string = (String)this.target;
                boolean flag = this.flag;
                // Only the latest request receives the selection; with none, the call does
                // nothing.
                PlaybackSource source = RemoteInputServer.latestRequest();
                if(source != null) {
                    source.setSelected(string, flag);
                }
                return;
            }
            case 5: {
                BadgeUpdater updater = (BadgeUpdater)this.target;
                Handler mainHandler = updater.mainHandler;
                boolean fromFetcher = this.flag;
                // Counts the successful steps, from 0 to 5.
                MutableInt count = new MutableInt();
                try {
                    if(updater.fetchDynamicEntrance()) {
                        count.value++;
                    }
                    // A random pause separates each request, and fromFetcher is passed on each
                    // time.
                    BadgeUpdater.sleepRandomly(fromFetcher);
                    JSONObject msgObj = BilibiliApi.INSTANCE.getMsgUnread();
                    if(msgObj != null) {
                        // Missing keys count as 0: reply 2, at 0, like 5 and chat 1 give 8.
                        int msgCount = msgObj.optInt("reply") + msgObj.optInt("at") + msgObj.optInt("like") + msgObj.optInt("chat");
                        mainHandler.post(new TaskRunnable4(msgCount, 18, updater));
                        count.value++;
                    }
                    BadgeUpdater.sleepRandomly(fromFetcher);
                    if(updater.fetchLiveUids()) {
                        count.value++;
                    }
                    BadgeUpdater.sleepRandomly(fromFetcher);
                    if(updater.fetchDynamicBadges()) {
                        count.value++;
                    }
                    BadgeUpdater.sleepRandomly(fromFetcher);
                    if(updater.fetchFollowingPortal()) {
                        count.value++;
                    }
                }
                catch(Exception exception) {
                    // An exception ends the remaining steps, but the count reached so far is still
                    // posted below.
                    Log.w("UpdateBadge", "badge poll error: " + exception.getMessage());
                }
                // Posted after every poll, so the main thread always gets the final count.
                DelayedCheckRunnable r = new DelayedCheckRunnable(count, updater);
                mainHandler.post(r);
                return;
            }
            default: {
                AppSharedController host5 = (AppSharedController)this.target;
                boolean settled = this.flag;
                // A value equal to the current state changes nothing.
                if(host5.trackingEnabled != settled) {
                    // Wall-clock milliseconds are used for both the closing and the opening marks.
                    long nowUptime = System.currentTimeMillis();
                    if(host5.trackingEnabled) {
                        // The open span is counted under the old state before tracking flips.
                        host5.accumulate(nowUptime);
                    }
                    host5.trackingEnabled = settled;
                    if(settled) {
                        host5.markTime(nowUptime);
                        long resetTime;
                        AppSharedController.Session stats = host5.session;
                        // With no activity started the start time is 0 and there is no ticker
                        // and no schedule.
                        if(host5.startedCount <= 0) {
                            resetTime = 0;
                        }
                        else {
                            resetTime = nowUptime;
                        }
                        stats.startMs = resetTime;
                        host5.session.lastMs = resetTime;
                        if(host5.startedCount > 0) {
                            // startPosted keeps startRunnable from being posted more than once.
                            if(!host5.startPosted) {
                                host5.startPosted = true;
                                host5.handler.post(host5.startRunnable);
                            }
                            host5.startTimer();
                        }
                    }
                    else {
                        // Turning off logs the transition, marks the time, clears the start and
                        // stops both the pending check and the timer.
                        host5.logTransition("detail-off", false);
                        host5.markTime(nowUptime);
                        host5.session.startMs = 0L;
                        host5.handler.removeCallbacks(host5.checkRunnable);
                        host5.cancelTimer();
                    }
                }
                return;
            }
        }
    }
}
