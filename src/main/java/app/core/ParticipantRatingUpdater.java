/*
 * Fills a grade overlay with the participant count and the average rating, shows the average
 * field, then posts PlayerTask3 code 5 to run three seconds later. Nothing happens when the
 * activity's gradeOverlay is no longer the anchor view captured at creation, so a late update
 * cannot write into a newer overlay.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

public final class ParticipantRatingUpdater implements Runnable {
    public final NativePlayerActivity activity;
    public final View anchorView;
    public final GradeOverlayState ratingViews;
    public final int participants;
    public final double rating;

    public ParticipantRatingUpdater(NativePlayerActivity activity, View anchorView,
                                    GradeOverlayState ratingViews, int participants, double rating) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.ratingViews = ratingViews;
        this.participants = participants;
        this.rating = rating;
    }

    @Override
    public final void run() {
        if (!UtilsKt.areEqual(this.activity.gradeOverlay, this.anchorView)) {
            return;
        }
        TextView textView = this.ratingViews.infoTv;
        TextView textView2 = this.ratingViews.avgTv;
        textView.setText(this.activity.getString(R.string.cmd_grade_participants, Integer.valueOf(this.participants)));
        // "%.1f" rounds to one decimal in the default locale, e.g. 4.26 becomes "4.3".
        textView2.setText(this.activity.getString(R.string.cmd_grade_rated, String.format("%.1f", Double.valueOf(this.rating))));
        textView2.setVisibility(View.VISIBLE);
        this.activity.mainHandler.postDelayed(new PlayerTask3(this.activity, 5), 3000L);
    }
}
