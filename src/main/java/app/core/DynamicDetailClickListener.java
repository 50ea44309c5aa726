/*
 * Handles clicks on the dynamic detail screen, choosing the action by mode. Mode 0 opens the image
 * viewer at the activity's current image, and mode 1 shows a repost toast. Mode 2 opens comments
 * through a ChapterAdapter that is created once and cached on the activity. Any other mode shows a
 * like toast.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elvetix.bt.DynamicDetailActivity;
import com.elvetix.bt.R;

public final class DynamicDetailClickListener implements View.OnClickListener {
    public final int mode;
    public final DynamicDetailActivity activity;

    public DynamicDetailClickListener(DynamicDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int parsedValue;
        int currentMode = mode;
        DynamicDetailActivity a = activity;
        switch (currentMode) {
            case 0 -> a.openImageViewer(a.currentImageIndex);
            case 1 -> Toast.makeText(a, a.getString(R.string.dynamic_detail_repost_soon), Toast.LENGTH_SHORT).show();
            case 2 -> {
                FrameLayout layout;
                // Does nothing unless the comment object id is positive and the root layout
                // exists. The adapter needs that layout as its container.
                if (a.commentOid > 0 && (layout = a.rootLayout) != null) {
                    ChapterAdapter chapterController = a.videoController;
                    // Creates the adapter on first use only and stores it in
                    // activity.videoController, so later clicks reuse the same instance.
                    if (chapterController == null) {
                        a.videoController = chapterController = new ChapterAdapter(a, layout, null, 12);
                    }
                    long commentOid = a.commentOid;
                    int commentType = a.commentType;
                    Integer parsed = NumberParser.toIntOrNull(a.commentText);
                    // commentText becomes an int when NumberParser gives a value; when it gives
                    // null, 0 is passed instead.
                    if (parsed != null) {
                        parsedValue = parsed;
                    } else {
                        parsedValue = 0;
                    }
                    chapterController.show(commentType, parsedValue, commentOid);
                }
            }
            default -> Toast.makeText(a, a.getString(R.string.dynamic_detail_like_soon), Toast.LENGTH_SHORT).show();
        }
    }
}
