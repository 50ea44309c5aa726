/*
 * Submits a user's grade for a command danmaku to the Bilibili grade endpoint, then reports the
 * outcome on the activity's main handler. The request needs a CSRF token and sends the score
 * doubled and capped at 10. Any failure posts a TaskRunnable5. On success, the task records the
 * command as rated and re-fetches the command list to read the server's average and count. If that
 * fails, it folds this score into the average it was given, then posts a ParticipantRatingUpdater.
 */
package app.core;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class GradeTask implements Runnable {
    public final long aid;
    public final long cid;
    public final int progress;
    public final long gradeId;
    public final int score;
    public final NativePlayerActivity activity;
    public final DanmakuCommand comment;
    /**
     * Number of ratings known before this one, used only when the server's aggregate can't be
     * read.
     */
    public final int count;
    public final double average;
    public final View view;
    public final GradeOverlayState callback;

    public GradeTask(long aid, long cid, int progress, long gradeId, int score,
        NativePlayerActivity activity, DanmakuCommand comment,
        int count, double average, LinearLayout view, GradeOverlayState callback) {
        this.aid = aid;
        this.cid = cid;
        this.progress = progress;
        this.gradeId = gradeId;
        this.score = score;
        this.activity = activity;
        this.comment = comment;
        this.count = count;
        this.average = average;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The activity supplies both the main-thread handler that every UI update is posted to and
        // the set of already-rated command ids.
        NativePlayerActivity activity = this.activity;
        Handler handler = activity.mainHandler;
        long commandId = this.comment.commandId;
        WeakReference weakReference = NativePlayerActivity.instanceRef;
        BilibiliApi api = BilibiliApi.INSTANCE;
        String error;
        try {
            long aid = this.aid;
            long cid = this.cid;
            int progress = this.progress;
            long gradeId = this.gradeId;
            int score = this.score;
            String biliJct = BilibiliApi.getBiliJct();
            // Without the token no request is sent, and the task goes straight to the failure
            // path.
            if (biliJct == null) {
                error = "no csrf";
            } else {
                // Doubles the score for the request and caps it at 10: a score of 3 sends 6, and 6
                // sends 10 rather than 12.
                int temp = score * 2;
                int gradeScore = temp > 10 ? 10 : temp;
                String response = BilibiliApi.httpPost(
                        "https://api.bilibili.com/x/v2/dm/command/grade/post",
                        "aid=" + aid + "&cid=" + cid + "&progress=" + progress
                                + "&grade_id=" + gradeId + "&grade_score=" + gradeScore
                                + "&csrf=" + biliJct,
                        HttpHeaders.build(true, false));
                if (response == null) {
                    error = "http error (non-200)";
                } else {
                    JSONObject json = new JSONObject(response);
                    // A reply with no code field reads as -1, so it counts as an error rather than
                    // a success.
                    int code = json.optInt("code", -1);
                    error = (code == 0) ? null : "code=" + code + " " + json.optString("message", "");
                }
            }
        } catch (Exception e) {
            String message = e.getMessage();
            error = (message != null) ? message : "exception";
        }

        View view = this.view;
        GradeOverlayState callback = this.callback;
        if (error != null) {
            // Returns before the command id is recorded, so a failed grade leaves the command
            // unrated.
            handler.post(new TaskRunnable5(this.score, 4, activity, view, callback));
            return;
        }

        activity.ratedGradeIds.add(commandId);
        double avg;
        int cnt = 0;
        Double dm = null;
        DanmakuCommand dmObj = null;
        try {
            api = BilibiliApi.INSTANCE;
            List list = BilibiliApi.getCommandDanmaku(this.aid, this.cid);
            Iterator iterator = list.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Object o = iterator.next();
                if (((DanmakuCommand) o).commandId == commandId) {
                    dmObj = (DanmakuCommand) o;
                    break;
                }
            }
            if (dmObj != null) {
                JSONObject json = dmObj.extra;
                // Halves avg_score back to the scale of this.score, undoing the doubling above:
                // 7.0 becomes 3.5.
                avg = json.optDouble("avg_score", 0.0) / 2.0;
                cnt = json.optInt("count", 0);
                dm = avg;
            }
        } catch (Exception e) {
            // A failed refresh falls through to the local average below.
            dm = null;
        }
        // Prefer the server's aggregate; otherwise fold this score into the local average
        if (dm != null && cnt > 0) {
            avg = dm;
        } else {
            // Example: 4 earlier ratings averaging 3.0 plus a score of 5 gives cnt 5 and avg
            // (3.0*4+5)/5 = 3.4.
            cnt = this.count + 1;
            if (this.count > 0) {
                double oldTotal = this.count;
                double oldAvg = this.average;
                Double.isNaN(oldTotal);
                double score = this.score;
                Double.isNaN(score);
                double newCount = cnt;
                Double.isNaN(newCount);
                avg = (oldAvg * oldTotal + score) / newCount;
            } else {
                // With no earlier ratings, the new average is just this score, with a count of 1.
                avg = this.score;
            }
        }
        handler.post(new ParticipantRatingUpdater(activity, view, callback, cnt, avg));
    }
}
