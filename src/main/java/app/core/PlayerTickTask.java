/*
 * Drives the player's repeating work by reposting itself on the activity's mainHandler, and the
 * mode fixed at construction picks one of three loops. Mode 0 counts the resume hint down once a
 * second. It stops when the hint is gone or the count reaches zero. Any mode other than 0 or 1
 * calls onPeriodicUpdate every tickIntervalMs. Mode 1 runs every 200 ms and does these steps in
 * order: update progress and subtitles, move due command danmaku into a pending queue and show at
 * most one as a card, open an interactive-video choice popup when the position nears the end,
 * refresh the overlays and report the position, then drive the intro/outro skip prompt. All the
 * state it reads and writes lives in fields of the activity and its interactive controller, so the
 * task itself holds only its mode and activity.
 */
package app.core;

import android.view.Gravity;
import android.view.View;
import androidx.media3.exoplayer.ExoPlayer;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Repeating player task: mode 0 counts down the resume hint, mode 1 is the playback tick, any other mode is the periodic refresh. */
public final class PlayerTickTask implements Runnable {
    /**
     * Selects the branch of run(). It is final, so one instance always runs the same loop, and
     * each loop needs its own instance.
     */
    public final int mode;
    /**
     * Holds all shared state. Every branch reads and changes fields of this activity and reposts
     * through its mainHandler, so run() executes on that handler's thread.
     */
    public final NativePlayerActivity activity;

    /**
     * Creating the task does not schedule it. It first runs when something posts it to
     * mainHandler, and after that each run reposts the same object.
     */
    public PlayerTickTask(NativePlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Each branch ends by reposting this object, except mode 0 once the hint is gone or its count
     * ends. An exception thrown inside a branch skips the repost and ends that loop.
     */
    @Override public void run() {
        switch (mode) {
            case 0: {
                NativePlayerActivity a = activity;
                // If the hint was dismissed elsewhere, the task returns without reposting, so the
                // countdown loop ends by itself.
                if (a.resumeHintShowing) {
                    // The decrement comes before the check. A countdown starting at 3 shows 2,
                    // then 1, and calls finishResumeHint on the third run.
                    a.resumeCountdown--;
                    if (a.resumeCountdown <= 0) {
                        a.finishResumeHint();
                    } else {
                        BannerView bannerView = a.resumeBanner;
                        // A missing banner only skips the text update. The countdown keeps running
                        // and still ends in finishResumeHint.
                        if (bannerView != null) {
                            String msg = a.getString(R.string.player_resume_hint_countdown, a.resumeCountdown);
                            bannerView.showPersistent(msg);
                        }
                        // Reposts one second later, so each run lowers the countdown by one per
                        // second.
                        a.mainHandler.postDelayed(this, 1000L);
                    }
                }
                break;
            }
            case 1: {
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                NativePlayerActivity playerActivityActivity = activity;
                // updateProgress runs first on every tick. posMs falls back to 0 when there is no
                // player, so subtitle views are still called.
                playerActivityActivity.updateProgress();
                ExoPlayer exoPlayer = playerActivityActivity.player;
                long posMs = exoPlayer != null ? exoPlayer.getCurrentPosition() : 0L;
                // Every subtitle view receives the same position, and each view decides from posMs
                // what to show.
                Iterator it = playerActivityActivity.getSubtitleViews().iterator();
                while (it.hasNext()) {
                    ((SubtitleView) it.next()).onProgress(posMs);
                }
                // shownCommandIds and skippedCommandIds together stop a command id from being
                // queued again. pendingCommands holds commands that are due but not yet shown, in
                // the order they became due.
                Set set = playerActivityActivity.shownCommandIds;
                Set set2 = playerActivityActivity.skippedCommandIds;
                java.util.ArrayDeque arrayDeque = playerActivityActivity.pendingCommands;
                // The whole command pipeline is gated. With danmaku off, interactive danmaku off
                // or no player, nothing is queued or shown and nextCommandIndex does not move.
                // Commands whose window has closed by the time the gate opens are stepped over
                // then.
                if (AppPrefs.INSTANCE.isDanmakuEnabled() && AppPrefs.getBoolPref("show_interactive_danmaku", true) && exoPlayer != null) {
                    // The position is cast to int to compare with the int progressMs and
                    // durationMs fields. A long position above Integer.MAX_VALUE milliseconds
                    // would wrap.
                    int pos = (int) exoPlayer.getCurrentPosition();
                    List list = playerActivityActivity.commandDanmaku;
                    if (!list.isEmpty()) {
                        // The scan resumes at nextCommandIndex and stops at the first command
                        // whose progressMs lies after pos. Later due commands are reached only if
                        // commandDanmaku is sorted by ascending progressMs.
                        while (playerActivityActivity.nextCommandIndex < list.size()) {
                            DanmakuCommand dmCmd = (DanmakuCommand) list.get(playerActivityActivity.nextCommandIndex);
                            int progMs = dmCmd.progressMs;
                            long cmdId = dmCmd.commandId;
                            if (progMs > pos) break;
                            // A command is queued only under three conditions: pos lies in
                            // [progressMs, progressMs + durationMs), its id is in neither id set,
                            // and, for grades, its id is not in ratedGradeIds. Example: progressMs
                            // 10000 with durationMs 5000 qualifies from pos 10000 through 14999,
                            // but not at 15000.
                            if (pos - progMs < dmCmd.durationMs && !set.contains(cmdId) && !set2.contains(cmdId) && (!dmCmd.isGrade() || !playerActivityActivity.ratedGradeIds.contains(cmdId))) {
                                // A linear scan of the pending queue, so a command already waiting
                                // is not added twice. Its cost grows with the queue length.
                                boolean found = false;
                                if (arrayDeque != null) {
                                    for (Object element : arrayDeque) {
                                        if (((DanmakuCommand) element).commandId == cmdId) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                                if (!found) {
                                    arrayDeque.addLast(dmCmd);
                                }
                            }
                            // The index moves past every command that has started, whether it was
                            // queued or not. A command whose window was missed, such as after a
                            // forward seek, is not looked at again while nextCommandIndex stays
                            // beyond it.
                            playerActivityActivity.nextCommandIndex++;
                        }
                        // Drops queued commands whose window has ended at this tick's pos. A
                        // command that waited behind a menu or dialog for longer than its
                        // durationMs is never shown. Example: progressMs 10000 with durationMs
                        // 5000 is removed once pos reaches 15000.
                        arrayDeque.removeIf(cmd -> pos - ((DanmakuCommand) cmd).progressMs >= ((DanmakuCommand) cmd).durationMs);
                        // At most one command is taken per tick. Others stay queued for later 200
                        // ms ticks as long as their windows are still open.
                        if (!playerActivityActivity.isMenuShowing() && !arrayDeque.isEmpty()) {
                            CommentPanel panel = playerActivityActivity.commentPanel;
                        // Showing also waits while the comment panel has a mode, a dialog is open
                        // or commandsBlocked is set. During that time the command stays at the
                        // head of the queue.
                        if (!((panel != null && panel.hasMode()) || playerActivityActivity.isDialogShowing() || playerActivityActivity.commandsBlocked)) {
                            // The command becomes activeCommand before its card is built. Branches
                            // that end up showing nothing set it back to null.
                            DanmakuCommand next = (DanmakuCommand) arrayDeque.removeFirst();
                            playerActivityActivity.activeCommand = next;
                            // Records whether playback was running when the card appeared. Only
                            // the inverse of playbackPaused is stored here.
                            playerActivityActivity.resumeAfterCommand = !playerActivityActivity.playbackPaused;
                            boolean isGrade = next.isGrade();
                            String cmdVal = next.command;
                            int durationMs = next.durationMs;
                            long cmdId = next.commandId;
                            JSONObject cmdExtra = next.extra;
                            // Display time is chosen by type. Grade cards last 6000 ms unless
                            // extra has a positive mid_score, in which case the command's
                            // durationMs is kept. Attention cards always last 3000 ms. Other types
                            // keep durationMs. Example: a grade with mid_score 0 and durationMs
                            // 10000 shows for 6000 ms.
                            if (isGrade) {
                                int i = 6000;
                                int divided = cmdExtra.optInt("mid_score", 0);
                                if (divided > 0) {
                                    i = next.durationMs;
                                }
                                durationMs = i;
                            } else if (next.isAttention()) {
                                durationMs = 3000;
                            }
                            long displayDuration = durationMs;
                            if (next.isGrade()) {
                                int screenWidth = AppContextHolder.screenWidthPx;
                                // AppContextHolder.screenWidthPx must be set before the first command
                                // card is built. A zero or negative width throws here, which
                                // escapes run() and stops the tick.
                                if (screenWidth <= 0) {
                                    throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
                                }
                                // Sizes scale with screen width against a 960 px reference and
                                // with the app font scale. Example: a 1920 px wide screen gives
                                // scale 2.0, so at font scale 1.0 a star is 18 × 2.0 = 36 px.
                                float scale = screenWidth / 960.0F;
                                float fontScale = (float) AppPrefs.appFontScale();
                                String optString = cmdExtra.optString("msg", "");
                                // grade_id falls back to the command id when extra lacks it.
                                long gradeId = cmdExtra.optLong("grade_id", cmdId);
                                int count = cmdExtra.optInt("count", 0);
                                // The star count comes from skin_count, default 5, clamped to 1
                                // through 10, so the row always has between one and ten stars.
                                int coerced = UtilsKt.coerceInInt(cmdExtra.optInt("skin_count", 5), 1, 10);
                                int optInt = cmdExtra.optInt("mid_score", 0);
                                // A positive mid_score marks a grade that is already rated. It
                                // switches the card to the filled-in layout further down.
                                boolean hasMidScore = optInt > 0;
                                // createCommandCard builds the outer card. Its int argument
                                // differs by type: 280 here, 240 for votes and 0 for link and
                                // attention cards.
                                LinearLayout supersedeTarget = playerActivityActivity.createCommandCard(280);
                                // Stored on the activity so code outside this method can read how
                                // many stars this card has.
                                playerActivityActivity.gradeStarCount = coerced;
                                LinearLayout infoLayout = new LinearLayout(playerActivityActivity);
                                infoLayout.setOrientation(0);
                                infoLayout.setGravity(Gravity.CENTER_VERTICAL);
                                // The message line is left out when msg is empty, so the info row
                                // then holds only the count text and the ring.
                                if (optString.length() > 0) {
                                    TextView tvMsg = new TextView(playerActivityActivity);
                                    tvMsg.setText(optString);
                                    tvMsg.setTextColor(-1);
                                    // The app font scale is applied once, through the fontScale
                                    // variable. At a font scale of 1.2, this 14 becomes 16.8.
                                    ViewUtils.setTextSizeSp(14.0f * fontScale, tvMsg);
                                    infoLayout.addView(tvMsg, new LinearLayout.LayoutParams(-2, -2));
                                }
                                TextView tvCount = new TextView(playerActivityActivity);
                                tvCount.setTextColor(-1426063361);
                                ViewUtils.setTextSizeSp(14.0f * fontScale, tvCount);
                                // Participant text is set only for a positive count. With count 0,
                                // tvCount stays empty but keeps its place in the row.
                                if (count > 0) {
                                    tvCount.setText(playerActivityActivity.getString(R.string.cmd_grade_participants, count));
                                }
                                LinearLayout.LayoutParams countLp = new LinearLayout.LayoutParams(-2, -2);
                                countLp.setMarginStart((int) (scale * 12.0f * fontScale));
                                infoLayout.addView(tvCount, countLp);
                                // One size is shared by the countdown ring and each star.
                                int starSize = (int) (18.0f * scale * fontScale);
                                CircularProgressView2 cpv = new CircularProgressView2(playerActivityActivity);
                                cpv.progressPaint.setColor(playerActivityActivity.themeColor);
                                cpv.trackPaint.setColor(872415231);
                                LinearLayout.LayoutParams cpvLp = new LinearLayout.LayoutParams(starSize, starSize);
                                cpvLp.setMarginStart((int) (8.0f * scale * fontScale));
                                infoLayout.addView(cpv, cpvLp);
                                LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(-2, -2);
                                // gapSmall is reused three times: as the info row's bottom margin,
                                // as the spacing between stars, and as the close label's top
                                // margin.
                                int gapSmall = (int) (6.0f * scale * fontScale);
                                infoLp.bottomMargin = gapSmall;
                                supersedeTarget.addView(infoLayout, infoLp);
                                LinearLayout starsLayout = new LinearLayout(playerActivityActivity);
                                starsLayout.setOrientation(0);
                                starsLayout.setGravity(Gravity.CENTER);
                                // Clipping is turned off on the star row, so children drawing
                                // outside their bounds are not cut off.
                                starsLayout.setClipChildren(false);
                                starsLayout.setClipToPadding(false);
                                // items keeps the star views in left-to-right order. The rated
                                // path below colours a prefix of them, and GradeOverlayState
                                // receives the list.
                                List items = new ArrayList();
                                for (int i3 = 0; i3 < coerced; i3++) {
                                    ImageView starImg = new ImageView(playerActivityActivity);
                                    starImg.setImageResource(R.drawable.ic_favorite_star);
                                    starImg.setColorFilter(-10066330);
                                    LinearLayout.LayoutParams starLp = new LinearLayout.LayoutParams(starSize, starSize);
                                    // Only stars after the first get a start margin, so n stars
                                    // have n − 1 gaps.
                                    if (i3 > 0) {
                                        starLp.setMarginStart(gapSmall);
                                    }
                                    starImg.setLayoutParams(starLp);
                                    starsLayout.addView(starImg);
                                    items.add(starImg);
                                }
                                TextView tvRatingAvg = new TextView(playerActivityActivity);
                                tvRatingAvg.setTextColor(-1426063361);
                                ViewUtils.setTextSizeSp(14.0f * fontScale, tvRatingAvg);
                                // The average text starts hidden and becomes visible only on the
                                // rated path.
                                tvRatingAvg.setVisibility(View.GONE);
                                LinearLayout.LayoutParams avgLp = new LinearLayout.LayoutParams(-2, -2);
                                avgLp.setMarginStart((int) (scale * 12.0f * fontScale));
                                starsLayout.addView(tvRatingAvg, avgLp);
                                LinearLayout.LayoutParams starsRowLp = new LinearLayout.LayoutParams(-2, -2);
                                starsRowLp.gravity = 1;
                                supersedeTarget.addView(starsLayout, starsRowLp);
                                TextView tvClose = new TextView(playerActivityActivity);
                                tvClose.setText(playerActivityActivity.getString(R.string.cmd_grade_close));
                                tvClose.setTextColor(-1426063361);
                                ViewUtils.setTextSizeSp(14.0f * fontScale, tvClose);
                                tvClose.setGravity(Gravity.CENTER);
                                int padH = (int) (12.0f * scale * fontScale);
                                int closePadV = (int) (4.0f * scale * fontScale);
                                tvClose.setPadding(padH, closePadV, padH, closePadV);
                                LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(-2, -2);
                                closeLp.topMargin = gapSmall;
                                closeLp.gravity = 1;
                                supersedeTarget.addView(tvClose, closeLp);
                                // avg_score is halved onto the star scale. Example: avg_score 8.6
                                // becomes 4.3, and the %.1f format below shows it as 4.3.
                                double avgRating = cmdExtra.optDouble("avg_score", 0.0) / 2.0;
                                // GradeOverlayState bundles the command, ids, star views, labels
                                // and ring, and becomes the card's tag, so later handling can
                                // reach them from the card view alone.
                                GradeOverlayState gradeInfo = new GradeOverlayState(next, gradeId, items, coerced, tvCount, tvRatingAvg, tvClose, cpv, count, avgRating, hasMidScore, 0);
                                // The tag is set before bindGradeCard and showCommandCard run, so
                                // both can read it from the card.
                                supersedeTarget.setTag(gradeInfo);
                                // Rated path: mid_score is halved and clamped to 1 through the
                                // star count. Example: mid_score 7 with five stars gives 7 / 2 = 3
                                // in integer division, so the first three stars get one colour
                                // filter and the other two keep the unrated filter.
                                if (hasMidScore) {
                                    int myStars = UtilsKt.coerceInInt(optInt / 2, 1, coerced);
                                    Iterator gradeIt = items.iterator();
                                    int idx = 0;
                                    while (gradeIt.hasNext()) {
                                        ((ImageView) gradeIt.next()).setColorFilter(idx < myStars ? -10496 : -10066330);
                                        idx++;
                                    }
                                    tvCount.setText(playerActivityActivity.getString(R.string.cmd_grade_participants, count));
                                    // String.format uses the default locale, so the decimal
                                    // separator can differ between devices.
                                    tvRatingAvg.setText(playerActivityActivity.getString(R.string.cmd_grade_rated, String.format("%.1f", avgRating)));
                                    tvRatingAvg.setVisibility(View.VISIBLE);
                                    // The ring is hidden for a rated card, yet the timer animator
                                    // and the dismiss below still run with the chosen display
                                    // time.
                                    cpv.setVisibility(View.GONE);
                                    // bindGradeCard is called on both paths. Only the star and
                                    // label state set above differs.
                                    playerActivityActivity.bindGradeCard(supersedeTarget);
                                } else {
                                    playerActivityActivity.bindGradeCard(supersedeTarget);
                                }
                                playerActivityActivity.showCommandCard(supersedeTarget, next);
                                // Any previous command's timer is cancelled first, so only one
                                // animator runs in the shared commandTimerAnimator field.
                                ValueAnimator valueAnimator = playerActivityActivity.commandTimerAnimator;
                                if (valueAnimator != null) {
                                    valueAnimator.cancel();
                                }
                                // The ring value falls linearly from 1.0 to 0.0 over the display
                                // time. Example: over 6000 ms it reads 0.5 after three seconds.
                                ValueAnimator progressAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
                                progressAnim.setDuration(displayDuration);
                                progressAnim.setInterpolator(new LinearInterpolator());
                                progressAnim.addUpdateListener(new ProgressUpdateListener(cpv, 0));
                                progressAnim.start();
                                playerActivityActivity.commandTimerAnimator = progressAnim;
                                // Marking the id as shown keeps it out of the queue on later
                                // ticks. scheduleCommandDismiss then ends the card after the same
                                // time the ring uses.
                                set.add(cmdId);
                                playerActivityActivity.scheduleCommandDismiss(displayDuration);
                            } else if (UtilsKt.areEqual(cmdVal, "#LINK#")) {
                                // Link commands keep the command's own durationMs as their display
                                // time.
                                int screenWidth2 = AppContextHolder.screenWidthPx;
                                if (screenWidth2 <= 0) {
                                    throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
                                }
                                float scale2 = screenWidth2 / 960.0F;
                                float fontScale2 = (float) AppPrefs.appFontScale();
                                // title wins over content. If both are empty, the text falls back
                                // to bvid below.
                                String linkText = cmdExtra.optString("title", cmdExtra.optString("content", ""));
                                String linkBvid = cmdExtra.optString("bvid", "");
                                long linkAid = cmdExtra.optLong("aid", 0L);
                                // With neither a bvid nor a positive aid, no card is built and
                                // activeCommand is cleared. The id is still marked as shown and a
                                // dismiss is still scheduled below.
                                if (linkBvid.length() == 0 && linkAid <= 0) {
                                    playerActivityActivity.activeCommand = null;
                                } else {
                                    LinearLayout linkContainer = playerActivityActivity.createCommandCard(0);
                                    TextView linkTitle = new TextView(playerActivityActivity);
                                    if (linkText.length() == 0) {
                                        linkText = linkBvid;
                                    }
                                    linkTitle.setText(linkText);
                                    linkTitle.setTextColor(-1);
                                    ViewUtils.setTextSizeSp(14.0f * fontScale2, linkTitle);
                                    linkTitle.setGravity(Gravity.CENTER);
                                    linkTitle.setMaxLines(2);
                                    linkTitle.setEllipsize(TextUtils.TruncateAt.END);
                                    linkContainer.addView(linkTitle, new LinearLayout.LayoutParams(-2, -2));
                                    TextView linkHint = new TextView(playerActivityActivity);
                                    linkHint.setText(playerActivityActivity.getString(R.string.cmd_link_hint));
                                    linkHint.setTextColor(-1426063361);
                                    ViewUtils.setTextSizeSp(14.0f * fontScale2, linkHint);
                                    linkHint.setGravity(Gravity.CENTER);
                                    LinearLayout.LayoutParams linkHintLp = new LinearLayout.LayoutParams(-2, -2);
                                    linkHintLp.topMargin = (int) (4.0f * scale2 * fontScale2);
                                    linkContainer.addView(linkHint, linkHintLp);
                                    // The tag carries cid and bvid. aid is only used for the
                                    // emptiness check above.
                                    linkContainer.setTag(new LinkInfo(cmdExtra.optLong("cid", 0L), linkBvid));
                                    Drawable linkBg = linkContainer.getBackground();
                                    // The border is applied only when the card background is a
                                    // GradientDrawable. Any other background is left unchanged.
                                    GradientDrawable linkBgDrawable = linkBg instanceof GradientDrawable ? (GradientDrawable) linkBg : null;
                                    if (linkBgDrawable != null) {
                                        // Border width is 2 px at the 960 px reference, scaled by
                                        // screen width only and not by font scale.
                                        linkBgDrawable.setStroke((int) (2.0f * scale2), NativePlayerActivity.withAlpha(playerActivityActivity.themeColor, 180));
                                    }
                                    playerActivityActivity.showCommandCard(linkContainer, next);
                                }
                                set.add(cmdId);
                                playerActivityActivity.scheduleCommandDismiss(displayDuration);
                            } else if (next.isAttention()) {
                                int screenWidth3 = AppContextHolder.screenWidthPx;
                                if (screenWidth3 <= 0) {
                                    throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
                                }
                                float scale3 = screenWidth3 / 960.0F;
                                float fontScale3 = (float) AppPrefs.appFontScale();
                                // type 0 shows only the follow button, 1 only the three stat
                                // icons, and 2 both. Any other value shows neither, leaving just
                                // the countdown ring.
                                int attType = cmdExtra.optInt("type", 0);
                                boolean showStats = attType == 1 || attType == 2;
                                boolean showAttMsg = attType == 0 || attType == 2;
                                LinearLayout attRoot = playerActivityActivity.createCommandCard(0);
                                attRoot.setClipChildren(false);
                                attRoot.setClipToPadding(false);
                                int attIconSz = (int) (22.0f * scale3 * fontScale3);
                                int attIconSpace = (int) (10.0f * scale3 * fontScale3);
                                int attIconPadding = (int) (7.0f * scale3 * fontScale3);
                                LinearLayout attContent = new LinearLayout(playerActivityActivity);
                                attContent.setOrientation(0);
                                attContent.setGravity(Gravity.CENTER_VERTICAL);
                                attContent.setClipChildren(false);
                                attContent.setClipToPadding(false);
                                List iconViews = new ArrayList();
                                if (showStats) {
                                    // Three fixed icons in this order. iconViews keeps that order,
                                    // so focus index 0 is the first icon.
                                    Iterator attIconIt = UtilsKt.listOfArgs(new Integer[]{R.drawable.ic_thumb_up, R.drawable.ic_coin, R.drawable.ic_favorite_star}).iterator();
                                    int iconIdx = 0;
                                    while (attIconIt.hasNext()) {
                                        int resId = ((Number) attIconIt.next()).intValue();
                                        ImageView iconImg = new ImageView(playerActivityActivity);
                                        iconImg.setImageResource(resId);
                                        iconImg.setColorFilter(-1);
                                        iconImg.setPadding(attIconPadding, attIconPadding, attIconPadding, attIconPadding);
                                        // Each icon box is the icon size plus padding on both
                                        // sides. Example: at scale 2.0 and font scale 1.0 it is 44
                                        // + 2 × 14 = 72 px square.
                                        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(attIconSz + attIconPadding * 2, attIconSz + attIconPadding * 2);
                                        if (iconIdx > 0) {
                                            iconLp.setMarginStart((int) (8.0f * scale3 * fontScale3));
                                        }
                                        attContent.addView(iconImg, iconLp);
                                        iconViews.add(iconImg);
                                        iconIdx++;
                                    }
                                }
                                if (showAttMsg) {
                                    TextView tvFollow = new TextView(playerActivityActivity);
                                    tvFollow.setText(playerActivityActivity.getString(R.string.cmd_attention_follow));
                                    tvFollow.setTextColor(-1);
                                    // Reads appFontScale again instead of using fontScale3, which
                                    // gives the same 14 × scale result.
                                    ViewUtils.setTextSizeSp((float) (14.0 * AppPrefs.appFontScale()), tvFollow);
                                    tvFollow.setGravity(Gravity.CENTER);
                                    int padHF = (int) (12.0f * scale3 * fontScale3);
                                    int padVF = (int) (6.0f * scale3 * fontScale3);
                                    // The drawable returned by createPaddedBackground is styled
                                    // here and then set as the follow button's background.
                                    GradientDrawable followBg = DrawableUtils.createPaddedBackground(tvFollow, padHF, padVF, padHF, padVF);
                                    followBg.setCornerRadius(8.0f * scale3 * fontScale3);
                                    followBg.setColor(872415231);
                                    followBg.setStroke((int) (1.0f * scale3), 1728053247);
                                    tvFollow.setBackground(followBg);
                                    LinearLayout.LayoutParams followLp = new LinearLayout.LayoutParams(-2, -2);
                                    if (showStats) {
                                        followLp.setMarginStart(attIconSpace);
                                    }
                                    attContent.addView(tvFollow, followLp);
                                    // The follow button joins iconViews after the icons, so it is
                                    // the last focus stop.
                                    iconViews.add(tvFollow);
                                }
                                int attCpvSize = (int) (18.0f * scale3 * fontScale3);
                                CircularProgressView2 attCpv = new CircularProgressView2(playerActivityActivity);
                                attCpv.progressPaint.setColor(playerActivityActivity.themeColor);
                                attCpv.trackPaint.setColor(872415231);
                                LinearLayout.LayoutParams attCpvLp = new LinearLayout.LayoutParams(attCpvSize, attCpvSize);
                                // The ring gets a start margin only when some view comes before it
                                // in the row.
                                if (!iconViews.isEmpty()) {
                                    attCpvLp.setMarginStart(attIconSpace);
                                }
                                attContent.addView(attCpv, attCpvLp);
                                LinearLayout.LayoutParams attContentLp = new LinearLayout.LayoutParams(-2, -2);
                                attContentLp.gravity = 1;
                                attRoot.addView(attContent, attContentLp);
                                // attentionViews and attentionFocusIndex are reset before
                                // updateAttentionFocus, so focus starts at the first view of this
                                // card rather than carrying over from an earlier one.
                                playerActivityActivity.attentionViews = iconViews;
                                playerActivityActivity.attentionFocusIndex = 0;
                                // The card's tag is the attention type as an Integer, so later
                                // handling can tell which views the card contains.
                                attRoot.setTag(Integer.valueOf(attType));
                                playerActivityActivity.updateAttentionFocus();
                                playerActivityActivity.showCommandCard(attRoot, next);
                                ValueAnimator valueAnimator2 = playerActivityActivity.commandTimerAnimator;
                                if (valueAnimator2 != null) {
                                    valueAnimator2.cancel();
                                }
                                // The ring runs over the fixed 3000 ms chosen for attention cards
                                // at the top of the command handling.
                                ValueAnimator attAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
                                attAnim.setDuration(displayDuration);
                                attAnim.setInterpolator(new LinearInterpolator());
                                attAnim.addUpdateListener(new ProgressUpdateListener(attCpv, 2));
                                attAnim.start();
                                playerActivityActivity.commandTimerAnimator = attAnim;
                                set.add(cmdId);
                                playerActivityActivity.scheduleCommandDismiss(displayDuration);
                            } else if (next.isVote()) {
                                int screenWidth4 = AppContextHolder.screenWidthPx;
                                if (screenWidth4 <= 0) {
                                    throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
                                }
                                float scale4 = screenWidth4 / 960.0F;
                                float fontScale4 = (float) AppPrefs.appFontScale();
                                String voteQuestion = cmdExtra.optString("question", "");
                                long voteId = cmdExtra.optLong("vote_id", 0L);
                                int totalCount = cmdExtra.optInt("cnt", 0);
                                // A my_vote above zero means the user has already voted. Zero or a
                                // missing value means not yet.
                                int myVoteIdx = cmdExtra.optInt("my_vote", 0);
                                final JSONArray optionsJson = cmdExtra.optJSONArray("options");
                                // Without options, no card is built: activeCommand is cleared and
                                // the id goes into both the skipped and shown sets.
                                // scheduleCommandDismiss still runs.
                                if (!(optionsJson == null || optionsJson.length() == 0)) {
                                    // Options are read by position from 0 up to length, exclusive.
                                    // Each must be a JSON object, or getJSONObject throws and
                                    // sneakyThrow passes that JSONException out of run()
                                    // unchanged, which also ends the tick loop.
                                    IntRange voteOptRange = UtilsKt.exclusiveRange(0, optionsJson.length());
                                    List items2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(voteOptRange, 10));
                                    for (final Iterator voteItemIt = voteOptRange.iterator(); voteItemIt.hasNext(); ) {
                                        JSONObject optJson;
                                        try {
                                            optJson = optionsJson.getJSONObject(((IntIterator) voteItemIt).nextInt());
                                        } catch (JSONException thrown) {
                                            throw sneakyThrow(thrown);
                                        }
                                        // idx is the option's index as given in the data, separate
                                        // from its position in the array. It becomes the button's
                                        // tag below.
                                        int idx = optJson.optInt("idx");
                                        String voteOptText = optJson.optString("desc", "");
                                        int voteCount = optJson.optInt("cnt", 0);
                                        items2.add(new VoteOption(idx, voteCount, voteOptText));
                                    }
                                    LinearLayout voteDisplayTarget = playerActivityActivity.createCommandCard(240);
                                    LinearLayout voteInfoLayout = new LinearLayout(playerActivityActivity);
                                    voteInfoLayout.setOrientation(0);
                                    voteInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
                                    if (voteQuestion.length() > 0) {
                                        TextView tvQuestion = new TextView(playerActivityActivity);
                                        tvQuestion.setText(voteQuestion);
                                        tvQuestion.setTextColor(-1);
                                        ViewUtils.setTextSizeSp(14.0f * fontScale4, tvQuestion);
                                        // Width 0 with weight 1 lets the question take the row's
                                        // leftover space. The participant text and ring stay
                                        // visible beside a long question, which is capped at two
                                        // lines.
                                        tvQuestion.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                                        tvQuestion.setMaxLines(2);
                                        tvQuestion.setEllipsize(TextUtils.TruncateAt.END);
                                        voteInfoLayout.addView(tvQuestion);
                                    }
                                    TextView tvParticipants = new TextView(playerActivityActivity);
                                    tvParticipants.setTextColor(-1426063361);
                                    ViewUtils.setTextSizeSp(14.0f * fontScale4, tvParticipants);
                                    // Once the user has voted, the row shows the voted label
                                    // instead of the participant count.
                                    if (myVoteIdx > 0) {
                                        tvParticipants.setText(playerActivityActivity.getString(R.string.cmd_vote_voted));
                                    } else {
                                        tvParticipants.setText(playerActivityActivity.getString(R.string.cmd_vote_participants, totalCount));
                                    }
                                    LinearLayout.LayoutParams voteGapLp = new LinearLayout.LayoutParams(-2, -2);
                                    voteGapLp.setMarginStart((int) (8.0f * scale4 * fontScale4));
                                    voteInfoLayout.addView(tvParticipants, voteGapLp);
                                    int voteCpvSize = (int) (18.0f * scale4 * fontScale4);
                                    CircularProgressView2 voteCpv = new CircularProgressView2(playerActivityActivity);
                                    voteCpv.progressPaint.setColor(playerActivityActivity.themeColor);
                                    voteCpv.trackPaint.setColor(872415231);
                                    LinearLayout.LayoutParams voteCpvLp = new LinearLayout.LayoutParams(voteCpvSize, voteCpvSize);
                                    voteCpvLp.setMarginStart((int) (8.0f * scale4 * fontScale4));
                                    voteInfoLayout.addView(voteCpv, voteCpvLp);
                                    LinearLayout.LayoutParams voteInfoLp = new LinearLayout.LayoutParams(-1, -2);
                                    // optionSpacing serves as the vertical padding inside each
                                    // option, the info row's bottom margin and the gap above the
                                    // close label.
                                    int optionSpacing = (int) (6.0f * scale4 * fontScale4);
                                    voteInfoLp.bottomMargin = optionSpacing;
                                    voteDisplayTarget.addView(voteInfoLayout, voteInfoLp);
                                    Iterable voteOptionIdxs = new ArrayList();
                                    boolean voted = myVoteIdx > 0;
                                    int optCount = items2.size();
                                    for (int i7 = 0; i7 < optCount; i7++) {
                                        VoteOption voteOption = (VoteOption) items2.get(i7);
                                        // The percentage uses integer division and is shown only
                                        // after voting. Example: 3 of 8 votes gives 300 / 8 = 37%.
                                        // With totalCount 0, every option shows 0 instead of
                                        // dividing by zero.
                                        int optPercent = totalCount > 0 ? (voteOption.count * 100) / totalCount : 0;
                                        TextView optBtn = new TextView(playerActivityActivity);
                                        optBtn.setText(voted ? voteOption.description + "  " + optPercent + "%" : voteOption.description);
                                        optBtn.setTextColor(-1);
                                        ViewUtils.setTextSizeSp(14.0f * fontScale4, optBtn);
                                        optBtn.setGravity(Gravity.CENTER);
                                        int padHO = (int) (14.0f * scale4 * fontScale4);
                                        GradientDrawable optBg = DrawableUtils.createPaddedBackground(optBtn, padHO, optionSpacing, padHO, optionSpacing);
                                        optBg.setCornerRadius(8.0f * scale4 * fontScale4);
                                        optBg.setColor(872415231);
                                        optBg.setStroke((int) (1.0f * scale4), 1728053247);
                                        optBtn.setBackground(optBg);
                                        // The tag holds the option's data index, so a selected
                                        // button maps back to its idx rather than its position.
                                        optBtn.setTag(Integer.valueOf(voteOption.index));
                                        LinearLayout.LayoutParams optLp = new LinearLayout.LayoutParams(-1, -2);
                                        optLp.topMargin = (int) (4.0f * scale4 * fontScale4);
                                        voteDisplayTarget.addView(optBtn, optLp);
                                        ((List) voteOptionIdxs).add(optBtn);
                                    }
                                    TextView voteCancel = new TextView(playerActivityActivity);
                                    voteCancel.setText(playerActivityActivity.getString(R.string.cmd_grade_close));
                                    voteCancel.setTextColor(-1426063361);
                                    ViewUtils.setTextSizeSp(14.0f * fontScale4, voteCancel);
                                    voteCancel.setGravity(Gravity.CENTER);
                                    int cancelPadH = (int) (12.0f * scale4 * fontScale4);
                                    int cancelPadV = (int) (4.0f * scale4 * fontScale4);
                                    voteCancel.setPadding(cancelPadH, cancelPadV, cancelPadH, cancelPadV);
                                    LinearLayout.LayoutParams voteCancelLp = new LinearLayout.LayoutParams(-2, -2);
                                    voteCancelLp.topMargin = optionSpacing;
                                    voteCancelLp.gravity = 1;
                                    voteDisplayTarget.addView(voteCancel, voteCancelLp);
                                    // voteOptionViews and voteOptionCount are set on the activity
                                    // before updateVoteFocus runs. The close label is not part of
                                    // this list.
                                    playerActivityActivity.voteOptionViews = (List) voteOptionIdxs;
                                    playerActivityActivity.voteOptionCount = playerActivityActivity.voteOptionViews.size();
                                    // VoteInfo carries what later vote handling needs: the vote
                                    // id, the options, the voted flag, my_vote, and the label,
                                    // ring and close views.
                                    voteDisplayTarget.setTag(new VoteInfo(next, voteId, items2, voted, myVoteIdx, tvParticipants, voteCpv, voteCancel));
                                    playerActivityActivity.showCommandCard(voteDisplayTarget, next);
                                    playerActivityActivity.updateVoteFocus();
                                    // A voted card gets no ring animation. Instead, PlayerTask8 is
                                    // posted to the card with the chosen idx, so it runs on the UI
                                    // thread once the card is attached.
                                    if (voted) {
                                        voteCpv.setVisibility(View.GONE);
                                        final int votedIdx = myVoteIdx;
                                        voteDisplayTarget.post(new PlayerTask8(votedIdx, 3, playerActivityActivity));
                                    } else {
                                        ValueAnimator valueAnimator3 = playerActivityActivity.commandTimerAnimator;
                                        if (valueAnimator3 != null) {
                                            valueAnimator3.cancel();
                                        }
                                        // An unvoted card counts down like the other types, over
                                        // the command's own durationMs.
                                        ValueAnimator voteAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
                                        voteAnim.setDuration(displayDuration);
                                        voteAnim.setInterpolator(new LinearInterpolator());
                                        voteAnim.addUpdateListener(new ProgressUpdateListener(voteCpv, 1));
                                        voteAnim.start();
                                        playerActivityActivity.commandTimerAnimator = voteAnim;
                                    }
                                } else {
                                    playerActivityActivity.activeCommand = null;
                                    set2.add(cmdId);
                                }
                                // The id is marked as shown for every vote command, with or
                                // without options, and the dismiss always runs.
                                set.add(cmdId);
                                playerActivityActivity.scheduleCommandDismiss(displayDuration);
                            } else {
                                // Unknown command types are logged, cleared and added only to the
                                // skipped set. No dismiss is scheduled because nothing was shown.
                                Log.w("NativePlayer", "Unhandled command DM type: " + cmdVal + " id=" + cmdId);
                                playerActivityActivity.activeCommand = null;
                                set2.add(cmdId);
                            }
                        }
                        }
                    }
                }
                // This section runs on every tick, even with danmaku disabled, since it depends
                // only on the controller and the position.
                InteractiveChoiceController interactiveChoiceController = playerActivityActivity.interactiveController;
                if (interactiveChoiceController != null) {
                    long posMs2 = exoPlayer != null ? exoPlayer.getCurrentPosition() : 0L;
                    // Triggering needs an active controller, no overlay already up and no edge
                    // transition in progress. overlayShown is the guard that stops the popup from
                    // being rebuilt on the next 200 ms tick.
                    if (interactiveChoiceController.active && !interactiveChoiceController.overlayShown && !interactiveChoiceController.transitioning) {
                        InteractiveEdgeInfo currentEdge = interactiveChoiceController.currentEdge;
                        if (currentEdge != null) {
                            List questions = currentEdge.questions;
                            if (!questions.isEmpty()) {
                                // The value from ratioProvider serves as the media duration in ms.
                                // Zero or a negative value skips triggering.
                                long durationMs2 = ((Number) interactiveChoiceController.ratioProvider.invoke()).longValue();
                                if (durationMs2 > 0) {
                                    // Only the first question of the edge is checked. Its
                                    // startTimeMs counts back from the end. Example: duration
                                    // 120000 with startTimeMs 5000 triggers at 115000 ms and on
                                    // any later tick.
                                    InteractiveQuestion question = (InteractiveQuestion) ListUtils.first(questions);
                                    long triggerLimit = durationMs2 - question.startTimeMs;
                                    if (posMs2 >= triggerLimit) {
                                        Log.w("InteractiveVideo", "Trigger choices: pos=" + posMs2 + "ms dur=" + durationMs2 + "ms trigger=" + triggerLimit + "ms");
                                        Activity ctxActivity = interactiveChoiceController.activity;
                                        if (!interactiveChoiceController.overlayShown) {
                                            // overlayShown is set before any UI work. The old
                                            // preview, focus, choices and status are then cleared,
                                            // so the new popup starts from nothing.
                                            interactiveChoiceController.overlayShown = true;
                                            interactiveChoiceController.clearPreview();
                                            interactiveChoiceController.clearFocus();
                                            interactiveChoiceController.hideChoices();
                                            interactiveChoiceController.hideStatus();
                                            List questionChoices = question.choices;
                                            // Type 0 questions get no popup. overlayShown is reset
                                            // and the default choice is applied at once, or the
                                            // first choice when none is marked default. With an
                                            // empty choice list nothing is applied and the same
                                            // check repeats on the next tick.
                                            if (question.type == 0) {
                                                interactiveChoiceController.overlayShown = false;
                                                InteractiveChoice defaultChoice = null;
                                                Iterator choiceScanIt = questionChoices.iterator();
                                                while (true) {
                                                    if (!choiceScanIt.hasNext()) break;
                                                    Object candidate = choiceScanIt.next();
                                                    if (((InteractiveChoice) candidate).isDefault) {
                                                        defaultChoice = (InteractiveChoice) candidate;
                                                        break;
                                                    }
                                                }
                                                if (defaultChoice == null) {
                                                    defaultChoice = (InteractiveChoice) ListUtils.firstOrNull(questionChoices);
                                                }
                                                if (defaultChoice != null) {
                                                    interactiveChoiceController.applyChoice(defaultChoice);
                                                }
                                            } else {
                                                // Debug: log all choices
                                                Iterator choiceLogIt = questionChoices.iterator();
                                                while (choiceLogIt.hasNext()) {
                                                    InteractiveChoice c = (InteractiveChoice) choiceLogIt.next();
                                                    String choiceText = c.text;
                                                    boolean choiceHidden = c.isHidden;
                                                    String choiceCond = c.condition;
                                                    // evaluateCondition is also called in the filter
                                                    // loop below, so each condition is evaluated twice
                                                    // per trigger.
                                                    boolean condResult = interactiveChoiceController.evaluateCondition(choiceCond);
                                                    Log.w("InteractiveVideo", "  Choice: text='" + choiceText + "' hidden=" + choiceHidden + " cond='" + choiceCond + "' condResult=" + condResult + " targetEdge=" + c.targetEdgeId + " targetCid=" + c.targetCid);
                                                }
                                                // Filter out hidden choices and choices that fail their conditions
                                                List visibleChoices = new ArrayList();
                                                Iterator filterIt = questionChoices.iterator();
                                                while (filterIt.hasNext()) {
                                                    Object listItem = filterIt.next();
                                                    InteractiveChoice c = (InteractiveChoice) listItem;
                                                    if (!c.isHidden && interactiveChoiceController.evaluateCondition(c.condition)) {
                                                        visibleChoices.add(listItem);
                                                    }
                                                }
                                                // The visible choices are kept in savedState. The
                                                // popup's buttons and selectedIndex index into this
                                                // filtered list, not into question.choices.
                                                interactiveChoiceController.savedState = visibleChoices;
                                                if (((List) interactiveChoiceController.savedState).isEmpty()) {
                                                    // Every choice was filtered out: fall back to the default choice
                                                    interactiveChoiceController.overlayShown = false;
                                                    InteractiveChoice defaultChoice = null;
                                                    Iterator choiceScanIt = questionChoices.iterator();
                                                    while (true) {
                                                        if (!choiceScanIt.hasNext()) break;
                                                        Object candidate = choiceScanIt.next();
                                                        if (((InteractiveChoice) candidate).isDefault) {
                                                            defaultChoice = (InteractiveChoice) candidate;
                                                            break;
                                                        }
                                                    }
                                                    if (defaultChoice == null) {
                                                        defaultChoice = (InteractiveChoice) ListUtils.firstOrNull(questionChoices);
                                                    }
                                                    if (defaultChoice != null) {
                                                        interactiveChoiceController.applyChoice(defaultChoice);
                                                    }
                                                } else {
                                                    // Visited edge ids are recorded only when a popup is
                                                    // actually shown, not when a default choice is
                                                    // applied automatically.
                                                    interactiveChoiceController.visitedIds.add(interactiveChoiceController.currentEdgeId);
                                                    // hintSource is invoked only for questions that have
                                                    // pauseVideo set.
                                                    if (question.pauseVideo) {
                                                        interactiveChoiceController.hintSource.invoke();
                                                    }
                                                    // Selection starts at the first visible choice,
                                                    // which is why only index 0 gets the stronger
                                                    // background below.
                                                    interactiveChoiceController.selectedIndex = 0;
                                                    int screenWidthPx = AppContextHolder.screenWidthPx;
                                                    if (screenWidthPx <= 0) {
                                                        throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
                                                    }
                                                    float scaleDp = screenWidthPx / 960.0F;
                                                    float fontScale = (float) AppPrefs.appFontScale();
                                                    int themeColor = ((Number) interactiveChoiceController.colorProvider.invoke()).intValue();
                                                    LinearLayout popupContainer = UiHelper.newLayoutWithGravity(ctxActivity, 1, 1);
                                                    // Popup padding scales with screen width only, while
                                                    // choice text also uses the font scale. Example: at
                                                    // scale 2.0 the padding is 32 px at the sides and 24
                                                    // px at the top and bottom.
                                                    int popupPadH = (int) (16.0f * scaleDp);
                                                    int popupPadV = (int) (12.0f * scaleDp);
                                                    popupContainer.setPadding(popupPadH, popupPadV, popupPadH, popupPadV);
                                                    List choiceViews = new ArrayList();
                                                    int choiceIdx = 0;
                                                    for (InteractiveChoice choice : (List<InteractiveChoice>) interactiveChoiceController.savedState) {
                                                        TextView choiceLabel = new TextView(ctxActivity);
                                                        choiceLabel.setText(choice.text);
                                                        choiceLabel.setTextColor(-1);
                                                        ViewUtils.setTextSizeSp(16.0f * fontScale, choiceLabel);
                                                        choiceLabel.setGravity(Gravity.CENTER);
                                                        int choicePadH = (int) (24.0f * scaleDp);
                                                        int choicePadV = (int) (10.0f * scaleDp);
                                                        GradientDrawable choiceBg = DrawableUtils.createPaddedBackground(choiceLabel, choicePadH, choicePadV, choicePadH, choicePadV);
                                                        choiceBg.setCornerRadius(6.0f * scaleDp);
                                                        // Only choice 0 gets the highlight fill while the
                                                        // views are built. updateHighlight then applies the
                                                        // highlight for selectedIndex.
                                                        choiceBg.setColor(choiceIdx == 0 ? InteractiveChoiceController.withAlpha(themeColor, 200) : 1711276032);
                                                        choiceBg.setStroke((int) (1.0f * scaleDp), InteractiveChoiceController.withAlpha(themeColor, 150));
                                                        choiceLabel.setBackground(choiceBg);
                                                        choiceLabel.setFocusable(true);
                                                        choiceLabel.setClickable(true);
                                                        // capturedIdx copies the loop counter, so each
                                                        // listener keeps its own choice index.
                                                        // TabClickListener receives that index together with
                                                        // the controller.
                                                        int capturedIdx = choiceIdx;
                                                        choiceLabel.setOnClickListener(new TabClickListener(capturedIdx, 4, interactiveChoiceController));
                                                        LinearLayout.LayoutParams choiceLp = new LinearLayout.LayoutParams(-2, -2);
                                                        choiceLp.topMargin = (int) (8.0f * scaleDp);
                                                        popupContainer.addView(choiceLabel, choiceLp);
                                                        choiceViews.add(choiceLabel);
                                                        choiceIdx++;
                                                    }
                                                    // baseViews receives the labels in savedState order,
                                                    // so each view's position matches its choice index.
                                                    interactiveChoiceController.baseViews = choiceViews;
                                                    interactiveChoiceController.updateHighlight();
                                                    // A countdown bar is added only for a positive
                                                    // countdownMs. Without it, the popup has no timer.
                                                    if (question.countdownMs > 0) {
                                                        ProgressBar choiceProgress = new ProgressBar(ctxActivity, null, android.R.attr.progressBarStyleHorizontal);
                                                        // The bar uses a 0 to 1000 scale, so its fill does
                                                        // not depend on countdownMs. It starts full and the
                                                        // animator drains it. Example: with countdownMs 8000
                                                        // it reads 500 after four seconds.
                                                        choiceProgress.setMax(1000);
                                                        choiceProgress.setProgress(1000);
                                                        GradientDrawable progressBg = new GradientDrawable();
                                                        DrawableUtils.applyRoundedFill(3, scaleDp, progressBg, 1157627903);
                                                        choiceProgress.setProgressDrawable(progressBg);
                                                        LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams((int) (200.0f * scaleDp), (int) (4.0f * scaleDp));
                                                        progressLp.topMargin = popupPadV;
                                                        popupContainer.addView(choiceProgress, progressLp);
                                                        int duration = question.countdownMs;
                                                        // A running popup animator is cancelled first, so
                                                        // two countdowns never run at once.
                                                        ValueAnimator existingCountdown = interactiveChoiceController.popupAnimator;
                                                        if (existingCountdown != null) {
                                                            existingCountdown.cancel();
                                                        }
                                                        ValueAnimator countdownAnim = ValueAnimator.ofInt(1000, 0);
                                                        countdownAnim.setDuration((long) duration);
                                                        countdownAnim.addUpdateListener(new AnimatorUpdateDispatcher(4, choiceProgress));
                                                        // AnimEndListener hands the end of the countdown to
                                                        // the controller. The animator is stored in
                                                        // popupAnimator so a later popup can cancel it.
                                                        countdownAnim.addListener(new AnimEndListener(0, interactiveChoiceController));
                                                        countdownAnim.start();
                                                        interactiveChoiceController.popupAnimator = countdownAnim;
                                                    }
                                                    // The popup is added to the activity's content
                                                    // FrameLayout, with a bottom margin of 180 px at the
                                                    // 960 px reference (360 px at scale 2.0).
                                                    FrameLayout rootView = (FrameLayout) ctxActivity.findViewById(android.R.id.content);
                                                    FrameLayout.LayoutParams popupLp = new FrameLayout.LayoutParams(-2, -2);
                                                    popupLp.gravity = 81;
                                                    popupLp.bottomMargin = (int) (180.0f * scaleDp);
                                                    rootView.addView(popupContainer, popupLp);
                                                    interactiveChoiceController.popupView = popupContainer;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The overlay refresh, the info panel and the position report run on every tick,
                // whatever happened in the sections above.
                playerActivityActivity.updateStatsOverlay();
                playerActivityActivity.updateInfoPanel();
                ExoPlayer positionPlayer = playerActivityActivity.player;
                // The position is read from the player again and cast to int, with 0 when there is
                // no player.
                playerActivityActivity.onPlaybackPosition(positionPlayer != null ? (int) positionPlayer.getCurrentPosition() : 0);
                ExoPlayer skipPlayer = playerActivityActivity.player;
                int curMs = skipPlayer != null ? (int) skipPlayer.getCurrentPosition() : 0;
                // Skip prompts need skip_intro_outro, which defaults to true, and a positive
                // currentEpisodeId. Otherwise any prompt is hidden on every tick.
                if (!AppPrefs.getBoolPref("skip_intro_outro", true) || playerActivityActivity.currentEpisodeId <= 0) {
                    playerActivityActivity.hideSkipPrompt();
                } else {
                    PgcEpisodeRef epInfo = null;
                    // A linear search of pgcEpisodes for the current episode. No match hides the
                    // prompt.
                    Iterator epIt = ((Iterable) playerActivityActivity.pgcEpisodes).iterator();
                    while (epIt.hasNext()) {
                        Object item = epIt.next();
                        if (((PgcEpisodeRef) item).epId == playerActivityActivity.currentEpisodeId) {
                            epInfo = (PgcEpisodeRef) item;
                            break;
                        }
                    }
                    if (epInfo == null) {
                        playerActivityActivity.hideSkipPrompt();
                    } else {
                        long currentEpId = playerActivityActivity.currentEpisodeId;
                        // Per-episode skip state is reset when the episode changes. The opening
                        // and ending can then be offered again for the new episode, and the next
                        // check counts as a seek.
                        if (currentEpId != playerActivityActivity.skipEpId) {
                            playerActivityActivity.skipEpId = currentEpId;
                            playerActivityActivity.opSkipDone = false;
                            playerActivityActivity.edSkipDone = false;
                            playerActivityActivity.lastSkipCheckPos = -1L;
                        }
                        long posNow = curMs;
                        long posPrev = playerActivityActivity.lastSkipCheckPos;
                        // A jump is assumed when there is no previous check, or when the position
                        // moved more than 2000 ms since the last 200 ms tick. Example: previous
                        // 10000 and now 12500 counts as a seek, while now 10200 counts as normal
                        // playback.
                        boolean isSeek = posPrev < 0 || Math.abs(posNow - posPrev) > 2000;
                        playerActivityActivity.lastSkipCheckPos = posNow;
                        // Range bounds are seconds converted to ms and pulled in by one second at
                        // each end. Example: opStart 5 and opEnd 90 give 6000 through 89000 ms.
                        // The opening is checked first, and the ending only when the opening range
                        // did not handle this tick.
                        boolean handled = playerActivityActivity.handleSkipRange(posNow, posPrev, isSeek, (epInfo.opStart * 1000L) + 1000L, (epInfo.opEnd * 1000L) - 1000L, R.string.player_skip_op_countdown, new SkipCallback(playerActivityActivity, 10), new PlayerCallback2(playerActivityActivity, 7));
                        if (!handled) {
                            handled = playerActivityActivity.handleSkipRange(posNow, posPrev, isSeek, (epInfo.edStart * 1000L) + 1000L, (epInfo.edEnd * 1000L) - 1000L, R.string.player_skip_ed_countdown, new SkipCallback(playerActivityActivity, 11), new PlayerCallback2(playerActivityActivity, 8));
                        }
                        // Neither range handled this tick, so any visible skip prompt is removed.
                        if (!handled) {
                            playerActivityActivity.hideSkipPrompt();
                        }
                    }
                }
                // The repost comes at the very end, so a tick that throws earlier is not
                // rescheduled.
                playerActivityActivity.mainHandler.postDelayed(this, 200L);
                break;
            }
            // Every mode other than 0 and 1 lands here. tickIntervalMs is read on each run, so a
            // changed interval applies from the next repost.
            default: {
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                NativePlayerActivity aa = activity;
                aa.onPeriodicUpdate();
                aa.mainHandler.postDelayed(this, aa.tickIntervalMs);
                break;
            }
        }
    }

    /** Rethrows a checked exception unchanged, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable T is unchecked and has no runtime effect, so the original
        // exception object leaves unchanged. Callers write "throw sneakyThrow(e)" so the compiler
        // sees that branch end, although this method never returns normally.
        throw (T) thrown;
    }
}
