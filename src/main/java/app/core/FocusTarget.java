package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One favourite folder row of the detail page's folder picker: the folder, whether the video is
 * (to be) in it, and the row views the key, touch and OK handlers update. checked starts at the
 * folder's fav_state and flips on each click; wasChecked keeps the state the picker opened with.
 */
public final class FocusTarget {
    public final long id;
    public final String title;
    public final int mediaCount;
    public boolean checked;
    public final boolean wasChecked;
    public final View view;
    public final FrameLayout checkFrame;
    public final ImageView checkIcon;
    public final TextView titleView;

    public FocusTarget(long id, String title, int mediaCount, boolean checked, boolean wasChecked, View view,
                       FrameLayout checkFrame, ImageView checkIcon, TextView titleView) {
        this.id = id;
        this.title = title;
        this.mediaCount = mediaCount;
        this.checked = checked;
        this.wasChecked = wasChecked;
        this.view = view;
        this.checkFrame = checkFrame;
        this.checkIcon = checkIcon;
        this.titleView = titleView;
    }
}
