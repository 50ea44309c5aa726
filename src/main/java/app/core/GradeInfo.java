package app.core;

import android.widget.TextView;

import java.util.List;

/**
 * The tag of a grade (rating) command card: the command, the grade id, the star views, how many
 * stars it has, the participant count, average and close views, the countdown ring, the count and
 * average score, whether a middle score is offered, and the star the user picked (0 none).
 */
public final class GradeInfo {
    public final DanmakuCommand command;
    public final long gradeId;
    public final List stars;
    public final int starCount;
    public final TextView countView;
    public final TextView averageView;
    public final TextView closeView;
    public final CircularProgressView2 countdown;
    public final int count;
    public final double averageScore;
    public final boolean hasMidScore;
    public final int selected;

    public GradeInfo(DanmakuCommand command, long gradeId, List stars, int starCount, TextView countView, TextView averageView,
            TextView closeView, CircularProgressView2 countdown, int count, double averageScore, boolean hasMidScore, int selected) {
        this.command = command;
        this.gradeId = gradeId;
        this.stars = stars;
        this.starCount = starCount;
        this.countView = countView;
        this.averageView = averageView;
        this.closeView = closeView;
        this.countdown = countdown;
        this.count = count;
        this.averageScore = averageScore;
        this.hasMidScore = hasMidScore;
        this.selected = selected;
    }
}
