package app.core;

import android.view.View;

/**
 * One listener class covers both click types of a search item. Kind 0 (a live card) calls
 * clickHandler (opens the room), and any other kind (a video card) calls textLoader (opens the video).
 */
public final class NavClickListener implements View.OnClickListener {
    public final int kind;
    public final SearchResultLayout owner;
    public final VideoItem item;

    public NavClickListener(SearchResultLayout searchResultLayout, VideoItem videoItem, int kind) {
        this.kind = kind;
        this.owner = searchResultLayout;
        this.item = videoItem;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        VideoItem videoItem = this.item;
        SearchResultLayout searchResultLayout = this.owner;
        switch (kind) {
            case 0:
                searchResultLayout.clickHandler.invoke(videoItem);
                break;
            case 1:
                searchResultLayout.textLoader.invoke(videoItem);
                break;
            default:
                searchResultLayout.textLoader.invoke(videoItem);
                break;
        }
    }
}
