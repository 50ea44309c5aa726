package app.core;

import android.view.View;

import com.elvetix.bt.NativePlayerActivity;

/**
 * A click on an item of one of the player's rows; kind says which row, index is the item's place
 * in it. Kind 4: a card of the related row plays that video in this screen.
 */
public final class ClickHandler3 implements View.OnClickListener {
    public final int index;
    public final int kind;
    public final NativePlayerActivity activity;

    public ClickHandler3(int index, int kind, NativePlayerActivity activity) {
        this.index = index;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NativePlayerActivity activity = this.activity;
        switch (this.kind) {
            case 4: {
                Object item = ListUtils.getOrNull(index, activity.relatedItems);
                if (item instanceof RelatedVideo) {
                    RelatedVideo video = (RelatedVideo) item;
                    activity.hideRelated();
                    activity.openVideo(video.aid, video.bvid);
                }
                return;
            }
            default:
                throw new IllegalStateException("ClickHandler3: unknown kind " + kind);
        }
    }
}
