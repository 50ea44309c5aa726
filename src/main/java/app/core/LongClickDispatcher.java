package app.core;

import android.view.View;

/**
 * Long-press listeners told apart by kind. Kinds 0 and 1 are video cards of a search result list
 * (0: ItemViewFactory's video results, 1: ActionDispatcher2 kind 0): the result view's long-press
 * action gets the video and its card (SearchResultLayout.topClickHandler, the card options). Other
 * kinds have no long-press action here and leave the press to the view.
 */
public final class LongClickDispatcher implements View.OnLongClickListener {
    public final Object owner;
    public final Object item;
    public final Object view;
    public final int kind;

    public LongClickDispatcher(Object owner, Object item, Object view, int kind) {
        this.owner = owner;
        this.item = item;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (this.kind) {
            case 0:
            case 1:
                ((SearchResultLayout) this.owner).topClickHandler.apply(this.item, this.view);
                return true;
            default:
                return false;
        }
    }
}
