package app.core;

/**
 * A click (or callback) whose job is picked by kind, on one target:
 * 7 runs the cache clean-up action (file picker's button); 8 ticks or unticks a follow group
 * (ResumeTask); 9 opens the follow-group picker's "create group" dialog; 10 the history sidebar's
 * usage panel: dispatch(visible) shows or hides its "detailed usage is off" hint; 16 opens an
 * article of the search page's ALL view; 19 runs the
 * favourite picker's row action (DanmakuTask). Other kinds belong to other screens and throw
 * until they are added with them.
 */
public final class ActionDispatcher4 implements ValueTransform, ItemSource {
    public final int kind;
    public final Object target;

    public ActionDispatcher4(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        return invoke(null);
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 7:
                ((CacheCleanupAction) this.target).invoke();
                return MediaHelper.UNIT;
            case 8:
                ((ResumeTask) this.target).activateSelectedGroup();
                return MediaHelper.UNIT;
            case 9:
                ((GroupPickerPanel) this.target).showCreateDialog();
                return MediaHelper.UNIT;
            case 10:
                dispatch(value instanceof Boolean && ((Boolean) value).booleanValue());
                return MediaHelper.UNIT;
            case 16:
                BaseModel.openDynamicDetail((android.content.Context) this.target, (ArticleItem) value);
                return MediaHelper.UNIT;
            case 19:
                ((DanmakuTask) this.target).invoke();
                return MediaHelper.UNIT;
            default:
                throw new IllegalArgumentException("ActionDispatcher4 kind " + this.kind);
        }
    }

    /** Kind 10: the usage panel's hint is shown (visible) or hidden. */
    public final void dispatch(boolean visible) {
        ((HistorySidebarView) this.target).setUsageDetailOffOverlayVisible(visible);
    }
}
