package app.core;

import com.elvetix.bt.NativePlayerActivity;

/**
 * A two-argument callback bound to a screen, the kind telling its uses apart. Kind 2 is the
 * interactive video's jump (InteractiveChoiceController.player, called with the node's cid and
 * edge id): a positive cid plays that part of the video on screen; an edge without a cid keeps the
 * part that is playing. Kind 16 is the search page's article opener (BlurContainer's ALL view,
 * called with the article): the feed-post detail of that article opens. Always returns UNIT.
 */
public final class ActivityAction implements BinaryFunction, ValueTransform {
    public final int kind;
    public final Object target;

    public ActivityAction(NativePlayerActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    /** The Kotlin callers' order: kind first. */
    public ActivityAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** The one-argument form (kind 16's article). */
    @Override
    public final Object invoke(Object first) {
        return apply(first, null);
    }

    /** The callers' name for {@link #apply}. */
    public final Object invoke(Object first, Object second) {
        return apply(first, second);
    }

    @Override
    public final Object apply(Object first, Object second) {
        switch (this.kind) {
            case 2: {
                long cid = ((Number) first).longValue();
                if (cid > 0) {
                    ((NativePlayerActivity) this.target).playVideo(cid, null);
                }
                return MediaHelper.UNIT;
            }
            case 16:
                BaseModel.openDynamicDetail((android.content.Context) this.target, (ArticleItem) first);
                return MediaHelper.UNIT;
            default:
                throw new ActionException(this.kind, false);
        }
    }
}
