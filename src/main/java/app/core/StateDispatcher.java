/*
 * Runs one of the owner grid view's actions by index. Indexes 0 and 2 both invoke
 * onRequestSidebarFocus, and indexes 1 and 3 both invoke loadMoreListener; each of these returns
 * MediaHelper.UNIT. Any other index returns the grid view's current top padding as an Integer
 * instead.
 */
package app.core;

public final class StateDispatcher implements ItemSource {
    public final int index;
    public final ContentGridView owner;

    public StateDispatcher(ContentGridView contentGridView, int i) {
        this.index = i;
        this.owner = contentGridView;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        int i = this.index;
        ContentGridView contentGridView = this.owner;
        switch (i) {
            case 0:
                contentGridView.onRequestSidebarFocus.invoke();
                return MediaHelper.UNIT;
            case 1:
                contentGridView.loadMoreListener.invoke();
                return MediaHelper.UNIT;
            case 2:
                contentGridView.onRequestSidebarFocus.invoke();
                return MediaHelper.UNIT;
            case 3:
                contentGridView.loadMoreListener.invoke();
                return MediaHelper.UNIT;
            default:
                return Integer.valueOf(contentGridView.gridView.getPaddingTop());
        }
    }
}
