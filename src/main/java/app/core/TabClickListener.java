package app.core;

import android.view.View;

import com.elvetix.bt.DynamicDetailActivity;
import com.elvetix.bt.UpSpaceActivity;

/**
 * A click on one of a row of tabs, dots or thumbnails, picked by kind; index says which one.
 * Kind 0: a card options menu row runs its option. Kind 3: a feed post's thumbnail shows that
 * image as the main image. Kind 4: an interactive video's choice is picked. Kind 12: a
 * user-space header tab opens that tab. The two-argument form is the image viewer's dot row:
 * that image is shown.
 * Other kinds belong to other screens and are added with them.
 */
public final class TabClickListener implements View.OnClickListener {
    /** The kind of the image viewer's dots. */
    public static final int KIND_VIEWER_DOT = -1;

    public final int index;
    public final int kind;
    public final Object owner;

    public TabClickListener(int index, int kind, Object owner) {
        this.index = index;
        this.kind = kind;
        this.owner = owner;
    }

    public TabClickListener(int index, ImageViewer viewer) {
        this(index, KIND_VIEWER_DOT, viewer);
    }

    /** The kind of the dynamic feed's category tabs. */
    public static final int KIND_DYNAMIC_TAB = -2;

    /** A dynamic feed category tab (source index): the feed's form. */
    public TabClickListener(DynamicFeedView feed, View tab, int index, int kind) {
        this(index, KIND_DYNAMIC_TAB, feed);
    }

    /** The kind of the watch statistics' period tabs. */
    public static final int KIND_STATS_PERIOD = -3;

    /** The period of the watch statistics' tab, in seconds. */
    public long period;

    /** A watch statistics period tab: that period's statistics are shown. */
    public TabClickListener(long period, WatchStatsView stats) {
        this(0, KIND_STATS_PERIOD, stats);
        this.period = period;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case KIND_VIEWER_DOT: {
                ImageViewer viewer = (ImageViewer) owner;
                if (index < 0 || index >= viewer.images.size() || index == viewer.index) return;
                viewer.index = index;
                viewer.loadCurrentImage();
                viewer.updateIndicators();
                return;
            }
            case KIND_STATS_PERIOD: {
                WatchStatsView stats = (WatchStatsView) owner;
                if (stats.defaultPeriod != period) {
                    stats.defaultPeriod = period;
                    stats.updateTabColors();
                    stats.reloadStats();
                }
                return;
            }
            case KIND_DYNAMIC_TAB: {
                // The selected tab reloads; another tab is selected.
                DynamicFeedView feed = (DynamicFeedView) owner;
                if (index == feed.currentTab) {
                    feed.refresh();
                } else {
                    feed.selectTab(index);
                }
                return;
            }
            case 0:
                // A row of a card's options menu: that option runs on the card.
                ((CardOptionsHelper) owner).performOption(index);
                return;
            case 1:
                // An emote picker's category tab.
                ((EmotePicker) owner).selectCategory(index);
                return;
            case 3: {
                DynamicDetailActivity activity = (DynamicDetailActivity) owner;
                if (index < 0 || index >= activity.images.size()) return;
                activity.currentImageIndex = index;
                activity.loadMainImage(index);
                activity.updateThumbnailBorders();
                activity.scrollThumbnailIntoView(index);
                return;
            }
            case 4: {
                // A choice of an interactive video's overlay (InteractiveChoiceController.savedState's
                // order): the overlay goes and the story goes on by that choice.
                InteractiveChoiceController controller = (InteractiveChoiceController) owner;
                InteractiveChoice choice = (InteractiveChoice) ((java.util.List) controller.savedState).get(index);
                controller.clearOverlay();
                controller.applyChoice(choice);
                return;
            }
            case 11: { BlurContainer page = (BlurContainer) owner; page.setTab(page.getTabOrder().get(index)); return; }
            case 12:
                ((UpSpaceActivity) owner).onTabClick(index);
                return;
            default:
                throw new IllegalArgumentException("TabClickListener kind " + kind);
        }
    }
}
