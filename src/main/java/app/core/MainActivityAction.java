/*
 * Packs many small main-screen actions into one class, and actionId picks which one invoke runs.
 * Some cases only have side effects, such as toasts, UI-thread runnables and tab refreshes, and
 * these return MediaHelper.UNIT. Other cases return values: a DocumentPicker, the settings
 * singleton, the list of sidebar items or a focus position. Case 20 wires new instances with ids
 * 15 to 18 into a RotatingFocusController, so those ids supply its items, current position, hint
 * and reset. Case 7 sets touchConsumed, and case 21 reads it.
 */
package app.core;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Set;

public final class MainActivityAction implements Action, ItemSource {
    public final int actionId;
    public final NativeMainActivity activity;

    public MainActivityAction(NativeMainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // This counter is shared across cases: the loops in cases 14 and 15 advance it, and case
        // 16 returns it as its fallback of 0.
        int index = 0;
        NativeMainActivity activity = this.activity;
        // Ids 0 to 5, id 23 and any unlisted id all show the tab reorder hint.
        switch (this.actionId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                Toast.makeText(activity, activity.getString(R.string.tab_reorder_hint), Toast.LENGTH_SHORT).show();
                return MediaHelper.UNIT;
            case 6:
                {
                    Set preload = NativeMainActivity.preloadTabIndices;
                    return new DocumentPicker(activity);
                }
            case 7:
                // This case acts only when the current tab's view is a ResultCallback6; for any
                // other tab it just returns UNIT.
                if (activity.tabViews[activity.currentTab] instanceof ResultCallback6) {
                    PullRefreshLayout swipeRefresh = activity.swipeRefresh;
                    if (swipeRefresh == null) {
                        UtilsKt.throwUninitialized("swipeRefresh");
                        throw null;
                    }
                    // PullRefreshLayout ends a pull in progress (indicator hidden, gesture marked
                    // cancelled) when it is disabled; its enabled state is put back afterwards.
                    boolean pullEnabled = swipeRefresh.pullEnabled;
                    swipeRefresh.setPullEnabled(false);
                    swipeRefresh.pullEnabled = pullEnabled;
                    FrameLayout container = activity.contentContainer;
                    if (container == null) {
                        UtilsKt.throwUninitialized("contentContainer");
                        throw null;
                    }
                    // Only the first RecyclerView found under the content container gets the
                    // cancel. If none is found this step is skipped, but touchConsumed is still
                    // set.
                    View view = NativeMainActivity.findFirstRecyclerView(container);
                    if (view != null) {
                        // cancel any touch gesture still in progress on the list
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis,
                                MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                        view.dispatchTouchEvent(event);
                        // The event goes back to the MotionEvent pool after dispatch, so it must
                        // not be used again.
                        event.recycle();
                    }
                    // No case here clears this flag, so from this point on case 21 returns null.
                    activity.touchConsumed = true;
                }
                return MediaHelper.UNIT;
            case 8:
                {
                    Set preload = NativeMainActivity.preloadTabIndices;
                    // Cases 8, 9 and 10 differ only in the mode passed to ActivityRunnable (5, 1
                    // and 2). runOnUiThread runs the runnable at once when called on the UI thread
                    // and posts it when called from any other thread.
                    activity.runOnUiThread(new ActivityRunnable(activity, 5));
                    return MediaHelper.UNIT;
                }
            case 9:
                {
                    Set preload = NativeMainActivity.preloadTabIndices;
                    activity.runOnUiThread(new ActivityRunnable(activity, 1));
                    return MediaHelper.UNIT;
                }
            case 10:
                {
                    Set preload = NativeMainActivity.preloadTabIndices;
                    activity.runOnUiThread(new ActivityRunnable(activity, 2));
                    return MediaHelper.UNIT;
                }
            case 11:
                {
                    Set preload = NativeMainActivity.preloadTabIndices;
                    // Unlike cases 8 to 10, cases 11 and 12 call the activity directly on whatever
                    // thread invokes them.
                    activity.focusSidebar();
                    return MediaHelper.UNIT;
                }
            case 12:
                {
                    Set preload = NativeMainActivity.preloadTabIndices;
                    activity.resetTabs();
                    return MediaHelper.UNIT;
                }
            case 13:
                {
                    Set preload = NativeMainActivity.preloadTabIndices;
                    Context applicationContext = activity.getApplicationContext();
                    UtilsKt.checkNotNullParam("getApplicationContext(...)", applicationContext);
                    // The app settings store (AppSettings is AppPrefs, the first commit's other name for
                    // it): opened on the application context on first use.
                    AppPrefs.init((android.content.ContextWrapper) applicationContext);
                    return AppPrefs.INSTANCE;
                }
            case 14:
                {
                    Set preload = NativeMainActivity.preloadTabIndices;
                    // Nothing happens if the activity is finishing, and the refresh step also
                    // waits until the activity is initialized. Only tabs 1, 2, 3 and 6 are
                    // refreshed, each only if its view exists. After that, the account views and
                    // user info (with true) are reloaded.
                    if (!activity.isFinishing()) {
                        String message = activity.getString(R.string.common_session_expired);
                        UtilsKt.checkNotNullParam("getString(...)", message);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        if (activity.initialized) {
                            int[] tabs = {1, 2, 3, 6};
                            for (; index < 4; index++) {
                                int tab = tabs[index];
                                if (activity.tabViews[tab] != null) {
                                    activity.refreshTabContent(tab);
                                }
                            }
                            activity.updateAccountViews();
                            activity.loadUserInfo(true);
                        }
                    }
                    return MediaHelper.UNIT;
                }
            case 15:
                {
                    // Maps the visible tab indices, in order, to their sidebar frames. For
                    // example, visible tabs [0, 3, 5] give sidebarItems[0], [3] and [5].
                    ArrayList visibleTabs = NativeMainActivity.getVisibleTabs();
                    int capacity = CollectionUtils.sizeOrDefault(visibleTabs, 10);
                    ArrayList items = new ArrayList<>(capacity);
                    int size = visibleTabs.size();
                    while (index < size) {
                        Object tab = visibleTabs.get(index);
                        index++;
                        int tabIndex = ((Number) tab).intValue();
                        FrameLayout[] sidebarItems = activity.sidebarItems;
                        if (sidebarItems == null) {
                            UtilsKt.throwUninitialized("sidebarItems");
                            throw null;
                        }
                        items.add(sidebarItems[tabIndex]);
                    }
                    return items;
                }
            case 16:
                {
                    // Finds the pending tab's position among the visible tabs, or returns 0 when
                    // it is not visible. With visible tabs [0, 3, 5], a pending tab of 3 gives 1,
                    // and a pending tab of 4 or -1 gives 0.
                    int position = NativeMainActivity.getVisibleTabs().indexOf(activity.pendingTabIndex);
                    return position >= 0 ? position : index;
                }
            case 17:
                {
                    Set preload = NativeMainActivity.preloadTabIndices;
                    Toast.makeText(activity, activity.getString(R.string.sidebar_reorder_hint), Toast.LENGTH_SHORT).show();
                    return MediaHelper.UNIT;
                }
            case 18:
                // Clears the pending tab by setting it to -1, which case 16 then reports as
                // position 0.
                activity.pendingTabIndex = -1;
                return MediaHelper.UNIT;
            case 19:
                {
                    Set preload = NativeMainActivity.preloadTabIndices;
                    activity.finishAffinity();
                    return MediaHelper.UNIT;
                }
            case 20:
                {
                    Set preload = NativeMainActivity.preloadTabIndices;
                    // Each id here names a case of this same switch, so renumbering a case rewires
                    // this controller.
                    MainActivityAction itemsAction = new MainActivityAction(activity, 15);
                    MainActivityAction indexAction = new MainActivityAction(activity, 16);
                    SidebarReorderAction moveAction = new SidebarReorderAction(activity, 0);
                    MainActivityAction hintAction = new MainActivityAction(activity, 17);
                    MainActivityAction resetAction = new MainActivityAction(activity, 18);
                    LabelFormatter mapper = new LabelFormatter(27);
                    Orientation orientation = Orientation.VERTICAL;
                    return new RotatingFocusController(itemsAction, indexAction, moveAction, hintAction, resetAction, orientation, mapper, 6.0F, 110L);
                }
            case 21:
                // The pull-to-refresh target (PullRefreshLayout's targets): the current tab's
                // loading state. Returns null once case 7 has cancelled a touch.
                return !activity.touchConsumed ? activity.getCurrentTabState() : null;
            case 22:
                {
                    View view = activity.tabViews[activity.currentTab];
                    if (view instanceof ResultCallback6) {
                        ((ResultCallback6) view).deliver(new CacheManager(20));
                    }
                    return MediaHelper.UNIT;
                }
            case 24:
                // The unread badges changed: the sidebar shows them again.
                activity.refreshBadges();
                return MediaHelper.UNIT;
            case 23:
            default:
                Toast.makeText(activity, activity.getString(R.string.tab_reorder_hint), Toast.LENGTH_SHORT).show();
                return MediaHelper.UNIT;
        }
    }

}
