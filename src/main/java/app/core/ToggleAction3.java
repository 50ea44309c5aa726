/*
 * Unboxes its boolean argument but does not use it. It tells the feed view that the tab is near
 * its end, passing itemCount - 1 as the position.
 */
package app.core;

public final class ToggleAction3 implements ValueTransform {
    public final DynamicFeedView feedView;
    public final int tabIndex;
    public final int itemCount;

    public ToggleAction3(DynamicFeedView dynamicFeedView, int tabIndex, int itemCount) {
        this.feedView = dynamicFeedView;
        this.tabIndex = tabIndex;
        this.itemCount = itemCount;
    }

    @Override
    public final Object invoke(Object obj) {
        ((Boolean) obj).booleanValue();
        this.feedView.onTabNearEnd(this.tabIndex, this.itemCount - 1);
        return MediaHelper.UNIT;
    }
}
