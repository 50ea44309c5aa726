/*
 * Carries out one BiliSpaceSearch panel action chosen by its tag: tearing the panel down,
 * switching between the videos and dynamics tabs, clearing or backspacing the keyword, starting a
 * search, or reporting a result count. Tags 0 to 5 return MediaHelper.UNIT; tag 6 returns the
 * dynamics count and any other tag the video count, both as an Integer.
 */
package app.core;

import android.os.Handler;

public final class HomeSwitchTask implements Action {
    public final int switchTag;
    public final BiliSpaceSearch owner;

    public HomeSwitchTask(BiliSpaceSearch biliSpaceSearch, int i) {
        this.owner = biliSpaceSearch;
        this.switchTag = i;
    }

    @Override // app.core.Action
    public final Object invoke() {
        switch (this.switchTag) {
            case 0: {
                // Tear down: cancel pending work and drop all loaded results
                // The panel's overlay closed: a newer generation makes late answers stale.
                BiliSpaceSearch search = this.owner;
                search.overlay = null;
                RemoteInputServer.unregister(search.keyboardView);
                search.searchGeneration++;
                search.videoItems.clear();
                search.dynamicsItems.clear();
                // After shutdownNow the executor rejects new tasks and interrupts running ones.
                search.executor.shutdownNow();
                return MediaHelper.UNIT;
            }
            case 1: {
                BiliSpaceSearch search = this.owner;
                // Layout is reapplied only on a real tab change; picking the open tab does
                // nothing.
                if (search.currentTab != TabSource.VIDEOS) {
                    search.currentTab = TabSource.VIDEOS;
                    search.applyLayout();
                }
                return MediaHelper.UNIT;
            }
            case 2:
                BiliSpaceSearch biliSpaceSearch = this.owner;
                if (biliSpaceSearch.currentTab != TabSource.DYNAMICS) {
                    biliSpaceSearch.currentTab = TabSource.DYNAMICS;
                    biliSpaceSearch.applyLayout();
                }
                return MediaHelper.UNIT;
            case 3:
                this.owner.setKeyword("");
                return MediaHelper.UNIT;
            case 4:
                BiliSpaceSearch biliSpaceSearch2 = this.owner;
                // Backspace on an empty keyword leaves it untouched.
                if (biliSpaceSearch2.keyword.length() > 0) {
                    biliSpaceSearch2.setKeyword(StringUtils.dropLast(biliSpaceSearch2.keyword, 1));
                }
                return MediaHelper.UNIT;
            case 5:
                this.owner.startSearch();
                return MediaHelper.UNIT;
            case 6:
                return Integer.valueOf(this.owner.dynamicsItems.size());
            default:
                return Integer.valueOf(this.owner.videoItems.size());
        }
    }
}
