/*
 * Maps an action id, fixed at construction, to a VideoDetailActivity reaction when invoked, so one
 * class serves several click targets. Most branches record the chosen DetailSection and refresh
 * the section styles before they run the action, and every branch returns MediaHelper.UNIT.
 */
package app.core;

import com.elvetix.bt.VideoDetailActivity;

public final class VideoDetailClickHandler implements ValueTransform {
    private final int actionId;
    private final VideoDetailActivity activity;

    public VideoDetailClickHandler(VideoDetailActivity videoDetailActivity, int i) {
        this.actionId = i;
        this.activity = videoDetailActivity;
    }

    @Override
    public final Object invoke(Object it) {
        VideoDetailActivity activity = this.activity;
        // Any id outside 0 to 6 falls to the default branch, which marks the cover section and
        // starts playback the same way as case 0.
        switch (this.actionId) {
            case 0:
                activity.currentSection = DetailSection.PLAY;
                activity.refreshSectionStyles();
                VideoDetailActivity.playVideo(activity, null, 15);
                return MediaHelper.UNIT;
            case 1:
                // This branch sets the section but calls showDescription and does not refresh the
                // styles.
                activity.currentSection = DetailSection.DESCRIPTION;
                activity.showDescription();
                return MediaHelper.UNIT;
            case 2:
                activity.currentSection = DetailSection.UGC_SEASON_FOLLOW;
                activity.refreshSectionStyles();
                activity.toggleSeasonFollow();
                return MediaHelper.UNIT;
            case 3:
                // Cases 3 and 6 leave currentSection unchanged.
                activity.onExtraActionClick();
                return MediaHelper.UNIT;
            case 4:
                activity.currentSection = DetailSection.UP_FOLLOW;
                activity.refreshSectionStyles();
                activity.toggleUpFollow();
                return MediaHelper.UNIT;
            case 5:
                activity.currentSection = DetailSection.UP_HOMEPAGE;
                activity.refreshSectionStyles();
                activity.openUpSpace();
                return MediaHelper.UNIT;
            case 6:
                // Only this branch reads the argument, and it must be a String or the cast throws
                // ClassCastException.
                activity.openLink((String) it);
                return MediaHelper.UNIT;
            default:
                activity.currentSection = DetailSection.COVER;
                activity.refreshSectionStyles();
                VideoDetailActivity.playVideo(activity, null, 15);
                return MediaHelper.UNIT;
        }
    }
}
