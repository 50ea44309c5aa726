package app.core;

import android.view.View;

/**
 * Moves focus from the search page's suggestion row at index: kind 0 up (the first row goes up to
 * the hot-search switch), any other kind down.
 */
public final class ViewIndexAction implements ItemSource {
    public final BlurContainer owner;
    public final int index;
    public final int kind;

    public ViewIndexAction(BlurContainer owner, int index, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                owner.moveSuggestionFocus(index, -1);
                break;
            default:
                owner.moveSuggestionFocus(index, 1);
                break;
        }
        return MediaHelper.UNIT;
    }
}
