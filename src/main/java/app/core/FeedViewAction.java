package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A no-argument callback of the feed page, the kind telling its uses apart. Kind 7 is the current
 * items of the play source a video of the feed's video tab opens with (DynamicItemAction): the
 * videos the tab holds when the player asks, as a copy (an empty list before the tab loaded).
 */
public final class FeedViewAction implements ItemSource {
    public final DynamicFeedView feedView;
    public final int kind;

    public FeedViewAction(DynamicFeedView feedView, int kind) {
        this.feedView = feedView;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        List items = (List) this.feedView.itemsByTab.get(0);
        return items != null ? new ArrayList(items) : new ArrayList();
    }
}
