package app.core;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

/**
 * A step of the video detail page run on the main thread. Kind 2 is the page's first-run hint
 * (VideoInfoApplier posts it 1 s after the first detail applies while "video_detail_hint_shown" is
 * unset): the page dims (VideoDetailAnimListener mode 0 fades dimOverlay in) and a note says that
 * this page comes before playback and where to turn it off. The flag is set when the hint shows,
 * so it shows once; switching "show details before playing" off clears it again (PrefSetter 18).
 * The hint goes away after 3 s, as the layout hint does.
 */
public final class ActivityTask implements Runnable {
    public final VideoDetailActivity activity;
    public final int kind;

    public ActivityTask(VideoDetailActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                VideoDetailActivity activity = this.activity;
                FrameLayout root = activity.rootFrame;
                // A page closed during the delay, a hint already up or one shown meanwhile is left alone.
                if (activity.isFinishing() || activity.destroyed || root == null || activity.hintShowing
                        || AppPrefs.getBoolPref("video_detail_hint_shown", false)) {
                    return;
                }
                AppPrefs.putBoolPref("video_detail_hint_shown", true);
                float scale = VideoDetailActivity.getUiScale();
                View dim = new View(activity);
                dim.setBackgroundColor(0xFF000000);
                dim.setAlpha(0.0F);
                root.addView(dim, new FrameLayout.LayoutParams(-1, -1));
                activity.dimOverlay = dim;
                TextView hint = new TextView(activity);
                hint.setText(R.string.video_detail_hint);
                hint.setTextColor(-1);
                hint.setGravity(Gravity.CENTER);
                ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 18.0), hint);
                int pad = (int) (16 * scale);
                hint.setPadding(pad, pad, pad, pad);
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(12 * scale);
                background.setColor(VideoDetailActivity.withClampedAlpha(VideoDetailActivity.getThemeColorValue(), 230));
                hint.setBackground(background);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER);
                params.leftMargin = (int) (120 * scale);
                params.rightMargin = (int) (120 * scale);
                root.addView(hint, params);
                activity.hintView = hint;
                activity.hintShowing = true;
                ValueAnimator fade = ValueAnimator.ofFloat(0.0F, 1.0F);
                fade.setDuration(200L);
                fade.addUpdateListener(new VideoDetailAnimListener(activity, 0));
                fade.start();
                activity.mainHandler.postDelayed(() -> {
                    if (!activity.isFinishing() && activity.hintView == hint) {
                        activity.hideHints();
                    }
                }, 3000L);
                return;
            }
            default:
                return;
        }
    }
}
