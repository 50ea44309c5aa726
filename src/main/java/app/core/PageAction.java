package app.core;

import com.elvetix.bt.UpSpaceActivity;

/**
 * The user page's no-argument actions, by kind. 0 and 1: left of the page bar's first button and
 * up from it go back to the header tab of the current list. 2: down from the header goes into the
 * list. 3: the playlist of a collection started from this page (its loaded videos). 4: the
 * unfollow confirmation was accepted; 5: that dialog closed. 6: left of the grid's first column
 * stays in the grid. 7: up from the grid's first row goes to the header. 8: a move inside the grid
 * (nothing more to do; the grid moves the focus). 9: the number of rows the grid shows.
 */
public final class PageAction implements ItemSource {
    public final UpSpaceActivity activity;
    public final int kind;

    public PageAction(UpSpaceActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        UpSpaceActivity activity = this.activity;
        switch (kind) {
            case 0:
            case 1:
            case 7:
                return Boolean.valueOf(activity.focusCurrentTab());
            case 2:
                return Boolean.valueOf(activity.contentList != null && activity.contentList.requestFocus());
            case 3:
                return CollectionsKt.toList(activity.collectionVideos);
            case 4:
                activity.confirmDialog = null;
                activity.worker.execute(new UpSpaceTask(activity, 5));
                return MediaHelper.UNIT;
            case 5:
                activity.confirmDialog = null;
                return MediaHelper.UNIT;
            case 6:
            case 8:
                return MediaHelper.UNIT;
            case 9: {
                ScreenGridView list = activity.contentList;
                androidx.recyclerview.widget.RecyclerView.Adapter adapter = list != null ? list.getAdapter() : null;
                return Integer.valueOf(adapter != null ? adapter.getItemCount() : 0);
            }
            default:
                throw new ActionException(1, false);
        }
    }
}
