package app.core;

import android.view.View;

/**
 * Focus listener of a video card in a search result list (ActionDispatcher2 kind 0 builds it with
 * kind 2, ItemViewFactory with 1 for video and 0 for live results): the card draws its focused look
 * while it holds the focus.
 */
public final class FocusDispatcher implements View.OnFocusChangeListener {
    public final int kind;
    public final VideoCardView card;

    public FocusDispatcher(int kind, VideoCardView card) {
        this.kind = kind;
        this.card = card;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        this.card.setFocused(hasFocus);
    }
}
