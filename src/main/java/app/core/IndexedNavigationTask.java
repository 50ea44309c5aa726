package app.core;

/**
 * 모드에 따라 소유자의 위치를 이동: 0이면 index - 1, 1이면 index, 그 외에는 index + 1.
 */
public final class IndexedNavigationTask implements ItemSource {

    public final int mode;
    public final PageBar owner;
    public final int index;

    public IndexedNavigationTask(PageBar owner, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
    }

    /**
     * Always returns MediaHelper.UNIT. The index is not clamped, so mode 0 with index 0 requests
     * -1.
     */
    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                {
                    owner.navigator.navigateTo(index - 1);
                    break;
                }
            case 1:
                {
                    owner.navigator.navigateTo(index);
                    break;
                }
            default:
                {
                    owner.navigator.navigateTo(index + 1);
                    break;
                }
        }
        return MediaHelper.UNIT;
    }

}
