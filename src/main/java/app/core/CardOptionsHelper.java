/*
 * Builds and drives a popup menu of actions for one video card, drawn as a dimmed full-window
 * overlay and steered by D-pad keys or taps. show2 fills the menu either from a caller's list or
 * from the built-in options filtered and ordered by preferences, then positions it around the
 * anchor view and blocks an enclosing PullRefreshLayout while it is open. handleKeyEvent moves
 * selectedIndex or listSelectedIndex and repaints through updateGridHighlight or
 * updateListHighlight. Confirm keys go to performOption or to the list row's click. dismiss is the
 * single teardown path: it removes both overlays, resets the shared fields, restores focus and
 * pull-to-refresh, then notifies dismissListener. The constructor needs
 * AppContextHolder.screenWidthPx to be set already.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.PgcDetailActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CardOptionsHelper {

    public final FrameLayout host;
    /**
     * Optional formatter; show2 offers the "dislike" entry only when this is non-null.
     */
    public final ValueTransform callback;
    /**
     * Invoked by dismiss, but only when the options overlay was open at the time of the call.
     */
    public final ItemSource dismissListener;
    /**
     * Pixels per design unit, taking a 960-unit-wide layout; every size in this class is
     * multiplied by it.
     */
    public final float scale;
    public final Handler mainHandler;

    /**
     * The card the open menu acts on; it is null whenever no menu is open, and performOption does
     * nothing while it is null.
     */
    public VideoItem card;
    /**
     * For built-in options, the action per visible row in the same order as itemViews; otherwise
     * empty.
     */
    public Object optionsSource;
    public View anchorView;
    public FrameLayout overlay;
    /**
     * Row views of the options menu, indexed the same way as selectedIndex.
     */
    public Object itemViews;
    public int selectedIndex;
    /**
     * Set when a menu opens so the confirm key that opened it is swallowed until its key-up
     * arrives.
     */
    public boolean keyPressed;

    /**
     * LayoutState entries for the list overlay; selected holds the starting state and focused the
     * current state of each entry.
     */
    public Object items;
    /**
     * Target passed to the background save; 0 or less means there is nothing to save.
     */
    public long requestId;
    /**
     * True while a save thread is running; saveSelection returns early until it is cleared.
     */
    public boolean requesting;
    public boolean listLoading;

    public FrameLayout listOverlay;
    public int listSelectedIndex;
    public Object listItemViews;

    /**
     * Records that show2 turned pull-to-refresh off, so that dismiss turns it back on only in that
     * case.
     */
    public boolean pullDisabled;

    /**
     * Caller-supplied options; when non-null, performOption uses these entries and ignores
     * optionsSource.
     */
    public List<CardOption> customItems;

    /** The Kotlin callers' default-argument forms: no formatter and/or no dismiss listener. */
    public CardOptionsHelper(FrameLayout host) {
        this(host, null, null, 6);
    }

    public CardOptionsHelper(FrameLayout host, ValueTransform valueFormatter) {
        this(host, valueFormatter, null, 4);
    }

    /**
     * Bit 2 of i drops valueFormatter and bit 4 drops itemSource, so 6 clears both and 4 clears
     * only the listener.
     */
    public CardOptionsHelper(FrameLayout host, ValueTransform valueFormatter, ItemSource itemSource, int i) {
        UtilsKt.checkParameterIsNotNull("host", host);
        ValueTransform valueFormatter2 = (i & 2) != 0 ? null : valueFormatter;
        ItemSource itemSource2 = (i & 4) != 0 ? null : itemSource;
        this.host = host;
        this.callback = valueFormatter2;
        this.dismissListener = itemSource2;
        int screenWidthPx = AppContextHolder.screenWidthPx;
        if (screenWidthPx <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
        // For a 1920 px wide screen the scale is 2.0, so a 12-unit padding becomes 24 px.
        this.scale = screenWidthPx / 960.0f;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // All list fields start as the shared empty list, not null, so the highlight and key code
        // can iterate and size them without null checks.
        this.itemViews = EmptyList.INSTANCE;
        this.optionsSource = EmptyList.INSTANCE;
        this.listItemViews = EmptyList.INSTANCE;
        this.items = EmptyList.INSTANCE;
    }

    /**
     * Opens the options menu for videoItem, optionally next to view. Bit 4 of i discards the list
     * argument, and the built-in options are used instead. It does nothing while any overlay is
     * already showing.
     */
    public static void show2(CardOptionsHelper cardOptionsHelper, VideoItem videoItem, View view, List list, int i) {
        CardOptionsHelper helper = cardOptionsHelper;
        if ((i & 4) != 0) {
            list = null;
        }
        ValueTransform cb = helper.callback;
        View anchor = view;
        VideoItem v = videoItem;
        float scale = helper.scale;
        UtilsKt.checkParameterIsNotNull("v", v);
        if (helper.isShowing()) {
            return;
        }
        // Resets the per-menu state before any view is built, so values left over from a previous
        // menu never leak into this one.
        helper.card = v;
        helper.selectedIndex = 0;
        helper.requesting = false;
        helper.keyPressed = true;
        helper.customItems = null;
        helper.optionsSource = EmptyList.INSTANCE;
        helper.anchorView = anchor;

        LinearLayout container = new LinearLayout(helper.getHostContext());
        container.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * scale);
        int verticalPadding = (int) (8 * scale);
        GradientDrawable background = UiHelper.paddedDrawable(container, padding, verticalPadding, padding, verticalPadding);
        DrawableUtils.setRoundedColor(background, AppPrefs.isLightTheme() ? AppPrefs.isLightTheme() ? -1 : -14737633 : -1289674463, scale, 12.0f);
        container.setBackground(background);
        if (Build.VERSION.SDK_INT >= 21) {
            container.setElevation(8 * scale);
        }
        container.setClickable(true);

        List list2;
        // For a custom list, each row only needs its icon and label; the actions remain in
        // customItems for performOption.
        if (list != null) {
            helper.customItems = list;
            list2 = new ArrayList(IterableUtils.collectionSizeOrDefault(list, 10));
            for (Object obj : list) {
                CardOption option = (CardOption) obj;
                list2.add(new SaveResult(option.iconRes, option.labelRes));
            }
        } else {
            // The built-in options keyed by id; OptionAction's second argument differs per option
            // and selects what the row does.
            Map map = MapUtils.mapOfPairsOrEmpty(
                    new SaveResult("watch_later", new CardOption(R.drawable.ic_watch_later, R.string.card_option_watch_later, new OptionAction(helper, 1))),
                    new SaveResult("detail", new CardOption(R.drawable.ic_info, R.string.card_option_detail_page, new OptionAction(helper, 2))),
                    new SaveResult("favorite", new CardOption(R.drawable.ic_favorite_star, R.string.card_option_add_favorite, new OptionAction(helper, 3))),
                    new SaveResult("space", new CardOption(R.drawable.ic_person, R.string.card_option_open_space, new OptionAction(helper, 4))),
                    new SaveResult("dislike", new CardOption(R.drawable.ic_close, R.string.card_option_not_interested, new OptionAction(helper, 0))));

            // Only ids that are both enabled and present in the stored order appear, in that
            // order; ids without a map entry are skipped.
            Set enabledOptions = AppPrefs.enabledCardOptions();
            Iterable mergeOrder = AppPrefs.orderedList("card_options_order", AppPrefs.cardOptionIds);
            List<CardOption> list3 = new ArrayList<>();
            for (Object obj : mergeOrder) {
                String str = (String) obj;
                CardOption option2 = null;
                // “不感兴趣”只在有回调时提供
                if (enabledOptions.contains(str) && (!UtilsKt.areEqual(str, "dislike") || cb != null)) {
                    option2 = (CardOption) map.get(str);
                }
                if (option2 != null) {
                    list3.add(option2);
                }
            }
            // optionsSource and list2 are both built from list3, so row index n maps to the action
            // at index n.
            List arrayList = new ArrayList(IterableUtils.collectionSizeOrDefault(list3, 10));
            for (CardOption option : list3) {
                arrayList.add(option.action);
            }
            helper.optionsSource = arrayList;
            list2 = new ArrayList(IterableUtils.collectionSizeOrDefault(list3, 10));
            for (CardOption option3 : list3) {
                list2.add(new SaveResult(option3.iconRes, option3.labelRes));
            }
        }

        // If nothing survives the filtering, no overlay is created and the fields set above are
        // cleared again, leaving isShowing false.
        if (list2.isEmpty()) {
            helper.customItems = null;
            helper.optionsSource = EmptyList.INSTANCE;
            helper.card = null;
            helper.anchorView = null;
            helper.keyPressed = false;
            return;
        }

        Iterable<SaveResult> iterable2 = list2;
        List<View> views = new ArrayList<>();
        for (SaveResult saveResult : iterable2) {
            int iconRes = ((Number) saveResult.first).intValue();
            int labelRes = ((Number) saveResult.second).intValue();

            LinearLayout item = new LinearLayout(helper.getHostContext());
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.CENTER_VERTICAL);
            int innerPadding = (int) (10 * scale);
            int textPadding = (int) (6 * scale);
            item.setPadding(innerPadding, textPadding, innerPadding, textPadding);

            ImageView icon = new ImageView(helper.getHostContext());
            icon.setImageResource(iconRes);
            icon.setColorFilter(AppPrefs.isLightTheme() ? -570425344 : -167772161);
            item.addView(icon, new LinearLayout.LayoutParams((int) (20 * scale), (int) (20 * scale)));

            TextView text = new TextView(helper.getHostContext());
            text.setTextColor(UiHelper.setTextAndCheck(labelRes, text) ? -570425344 : -167772161);
            ViewUtils.setTextSize((float) ((double) 18.0f * AppPrefs.appFontScale()), text);
            text.setPadding(verticalPadding, 0, (int) (16 * scale), 0);
            item.addView(text);

            // The row's position becomes its index in views and is handed to its click listener,
            // matching selectedIndex numbering.
            int index = views.size();
            item.setOnClickListener(new TabClickListener(index, 0, helper));
            container.addView(item, new LinearLayout.LayoutParams(-1, -2));
            views.add(item);
        }

        helper.itemViews = views;
        FrameLayout layout = helper.createOverlay(new VoidAction(helper, 0));
        // The menu goes into the decor view when one is available, so the dim backdrop covers the
        // whole window rather than just host.
        FrameLayout findRootLayout = helper.findRootLayout();

        if (anchor != null) {
            // 以锚点中心定位菜单，并限制在根布局内
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int[] location2 = new int[2];
            findRootLayout.getLocationInWindow(location2);
            // The anchor's centre in root coordinates is its window position minus the root's
            // window position plus half its size.
            int i2 = (location[0] - location2[0]) + (anchor.getWidth() / 2);
            int i3 = (location[1] - location2[1]) + (anchor.getHeight() / 2);
            int width = findRootLayout.getWidth();
            int height = findRootLayout.getHeight();
            container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            int measuredWidth = container.getMeasuredWidth();
            int measuredHeight = container.getMeasuredHeight();
            // Example: root 960 wide, menu 200 wide, padding 24, anchor centre x 50 gives 50 - 100
            // = -50, passed to coerceInInt with bounds 24 and 736.
            int i4 = i2 - (measuredWidth / 2);
            int iCoerceInInt = UtilsKt.coerceInInt(i4, padding, (width - measuredWidth) - padding);
            int i5 = i3 - (measuredHeight / 2);
            int iCoerceInInt2 = UtilsKt.coerceInInt(i5, padding, (height - measuredHeight) - padding);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
            layoutParams.leftMargin = iCoerceInInt;
            layoutParams.topMargin = iCoerceInInt2;
            layout.addView(container, layoutParams);
        } else {
            // With no anchor, the menu sits centred horizontally, 60 units above the bottom edge.
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            layoutParams2.bottomMargin = (int) (60 * scale);
            layout.addView(container, layoutParams2);
        }

        // Pops the menu in from 85% size and full transparency to normal size and opacity over 150
        // ms.
        container.setScaleX(0.85f);
        container.setScaleY(0.85f);
        container.setAlpha(0.0f);
        container.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(150).start();

        findRootLayout.addView(layout, new FrameLayout.LayoutParams(-1, -1));
        helper.overlay = layout;

        // Searches up from host for the nearest PullRefreshLayout and disables pulling so gestures
        // over the menu don't trigger a refresh.
        if (!helper.pullDisabled) {
            PullRefreshLayout pullRefreshLayout = null;
            for (ViewParent parent = helper.host.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof PullRefreshLayout) {
                    pullRefreshLayout = (PullRefreshLayout) parent;
                    break;
                }
            }
            if (pullRefreshLayout != null) {
                helper.pullDisabled = true;
                pullRefreshLayout.setPullEnabled(false);
            }
        }
        // Paints the first row as selected, since selectedIndex was reset to 0.
        helper.updateGridHighlight();
    }

    // 对比初始与当前勾选状态，在后台线程提交新增和移除的条目
    public final void saveSelection() {
        if (this.requesting) {
            return;
        }
        // A non-positive requestId means there is no save target, so the overlays are simply
        // closed.
        long id = this.requestId;
        if (id <= 0L) {
            dismiss();
            return;
        }
        // Added ids are entries off at the start and on now; removed ids are the reverse.
        // Unchanged entries are left out.
        List<Long> addedIds = new ArrayList<>();
        for (Object obj : (Iterable) this.items) {
            LayoutState state = (LayoutState) obj;
            if (!state.selected && state.focused) {
                addedIds.add(state.itemId);
            }
        }
        List<Long> removedIds = new ArrayList<>();
        for (Object obj : (Iterable) this.items) {
            LayoutState state = (LayoutState) obj;
            if (state.selected && !state.focused) {
                removedIds.add(state.itemId);
            }
        }
        if (addedIds.isEmpty() && removedIds.isEmpty()) {
            dismiss();
            return;
        }

        // Set before the thread starts so a repeated Back press cannot submit the same change
        // twice.
        this.requesting = true;

        // Ids go as comma-joined strings, for example added [5, 9] and removed [] become "5,9" and
        // "".
        new Thread(new TaskRunnable(id, CollectionUtils.joinToString(addedIds, ",", null, null, 62), CollectionUtils.joinToString(removedIds, ",", null, null, 62), this)).start();
    }

    /**
     * Tears down both overlays and resets all menu state; it is also safe to call when nothing is
     * showing.
     */
    public final void dismiss() {
        // Captured before the fields are cleared, so the listener fires only if the options menu
        // was really open.
        boolean hadOverlay = this.overlay != null;

        View listOverlayView = this.listOverlay;
        if (listOverlayView != null) {
            ViewParent parent = listOverlayView.getParent();
            ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (viewGroup != null) {
                viewGroup.removeView(listOverlayView);
            }
        }
        this.listOverlay = null;
        this.listItemViews = EmptyList.INSTANCE;
        this.items = EmptyList.INSTANCE;

        this.requestId = 0;
        // Focus goes back to the anchor only if it is still attached to a window; a detached view
        // is skipped.
        View view = this.anchorView;
        View view2 = view != null && view.isAttachedToWindow() ? view : null;
        this.anchorView = null;
        if (view2 != null) {
            view2.requestFocus();
        }

        View optionsOverlay = this.overlay;
        if (optionsOverlay != null) {
            ViewParent parent = optionsOverlay.getParent();
            ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (viewGroup != null) {
                viewGroup.removeView(optionsOverlay);
            }
        }
        this.overlay = null;
        this.itemViews = EmptyList.INSTANCE;
        this.card = null;
        this.customItems = null;
        this.optionsSource = EmptyList.INSTANCE;

        // Re-finds the PullRefreshLayout by the same upward search as show2 and re-enables it only
        // if show2 disabled it.
        if (this.pullDisabled) {
            this.pullDisabled = false;
            PullRefreshLayout pullRefreshLayout = null;
            for (ViewParent parent = this.host.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof PullRefreshLayout) {
                    pullRefreshLayout = (PullRefreshLayout) parent;
                    break;
                }
            }
            if (pullRefreshLayout != null) {
                pullRefreshLayout.setPullEnabled(true);
            }
        }

        if (hadOverlay) {
            ItemSource itemSource = this.dismissListener;
            if (itemSource != null) {
                itemSource.invoke();
            }
        }
    }

    /**
     * Repaints every options row. Only the row at selectedIndex gets the rounded theme-coloured
     * background and the alternate icon and text colours.
     */
    public final void updateGridHighlight() {
        int themeColor = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();

        boolean isInTouchMode = this.host.isInTouchMode();
        Iterator it = ((Iterable) this.itemViews).iterator();
        int i = 0;
        while (it.hasNext()) {
            int i2 = i + 1;
            View view = (View) it.next();
            // No row is highlighted in touch mode, so the D-pad highlight never shows during touch
            // use.
            boolean z = (isInTouchMode || i != this.selectedIndex) ? false : true;

            GradientDrawable gradientDrawable = null;
            if (z) {
                GradientDrawable gradientDrawable2 = new GradientDrawable();
                gradientDrawable2.setCornerRadius(this.scale * 8.0f);
                // The highlight alpha is 0.88 * 255 = 224 in the light theme and 80 otherwise.
                DrawableUtils.setColorWithAlpha(themeColor, AppPrefs.isLightTheme() ? (int) ((AppPrefs.isLightTheme() ? 0.88d : AppPrefs.videoCardThemeAlpha()) * 255) : 80, Color.red(themeColor), Color.green(themeColor), gradientDrawable2);
                gradientDrawable2.setStroke(0, 0);
                gradientDrawable = gradientDrawable2;
            }

            // Setting a null background on the other rows clears any highlight they had before.
            view.setBackground(gradientDrawable);

            // Child 0 is the icon and child 1 the label, which is the row layout built in show2.
            LinearLayout linearLayout = view instanceof LinearLayout ? (LinearLayout) view : null;
            if (linearLayout != null) {
                View childAt = linearLayout.getChildAt(0);
                ImageView imageView = childAt instanceof ImageView ? (ImageView) childAt : null;
                if (imageView != null) {
                    imageView.setColorFilter(z ? -167772161 : AppPrefs.isLightTheme() ? -570425344 : -167772161);
                }
                View childAt2 = linearLayout.getChildAt(1);
                TextView textView = childAt2 instanceof TextView ? (TextView) childAt2 : null;
                if (textView != null) {
                    textView.setTextColor(z ? -167772161 : AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                }
            }
            i = i2;
        }
    }

    /**
     * Same highlight logic for the list overlay's rows. Rows may be LinearLayouts with their label
     * at child 1, or bare TextViews.
     */
    public final void updateListHighlight() {
        int themeColor = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();

        boolean isInTouchMode = this.host.isInTouchMode();
        Iterator it = ((Iterable) this.listItemViews).iterator();
        int i = 0;
        while (it.hasNext()) {
            int i2 = i + 1;
            View view = (View) it.next();
            boolean z = (isInTouchMode || i != this.listSelectedIndex) ? false : true;

            GradientDrawable gradientDrawable = null;
            if (z) {
                GradientDrawable gradientDrawable2 = new GradientDrawable();
                gradientDrawable2.setCornerRadius(this.scale * 8.0f);
                DrawableUtils.setColorWithAlpha(themeColor, AppPrefs.isLightTheme() ? (int) ((AppPrefs.isLightTheme() ? 0.88d : AppPrefs.videoCardThemeAlpha()) * 255) : 80, Color.red(themeColor), Color.green(themeColor), gradientDrawable2);
                gradientDrawable2.setStroke(0, 0);
                gradientDrawable = gradientDrawable2;
            }

            view.setBackground(gradientDrawable);

            if (view instanceof LinearLayout) {
                View childAt = ((LinearLayout) view).getChildAt(1);
                TextView textView = childAt instanceof TextView ? (TextView) childAt : null;
                if (textView != null) {
                    textView.setTextColor(z ? -167772161 : AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(z ? -167772161 : AppPrefs.isLightTheme() ? -1728053248 : -905969665);
            }

            if (z) {
                // 让外层 ScrollView 滚动到选中项
                ViewParent parent = view.getParent();
                View parentView = parent instanceof View ? (View) parent : null;
                ViewParent grandParent = parentView != null ? parentView.getParent() : null;
                ScrollView scrollView = grandParent instanceof ScrollView ? (ScrollView) grandParent : null;
                if (scrollView != null) {
                    // The row's grandparent is expected to be the ScrollView; posting defers the
                    // scroll adjustment until the pending layout has run.
                    scrollView.post(new ScrollAdjuster(view, scrollView, 0));
                }
            }
            i = i2;
        }
    }

    /**
     * Returns true when the event is consumed. Only when no overlay is showing does it return
     * false, so the host keeps normal key handling.
     */
    public final boolean handleKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        boolean z = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
        // 打开菜单的确认键在抬起前被忽略
        if (this.keyPressed) {
            if (z) {
                // Action 1 is ACTION_UP: the first confirm release clears the flag, and both the
                // down and up are consumed.
                if (keyEvent.getAction() == 1) {
                    this.keyPressed = false;
                    return true;
                }
                return true;
            }
            // Any other key ends the swallowing at once and goes on to normal handling below.
            this.keyPressed = false;
        }
        // While the list overlay is open, every key is consumed; key-ups and unhandled keys return
        // true without doing anything.
        if (this.listOverlay != null) {
            if (keyEvent.getAction() != 0) {
                return true;
            }
            int itemCount = ((List) this.items).size();
            boolean z2 = this.listSelectedIndex >= 0 && this.listSelectedIndex < itemCount;
            switch (keyEvent.getKeyCode()) {
                // Back saves the changed entries; saveSelection also dismisses when there is
                // nothing to submit.
                case KeyEvent.KEYCODE_BACK:
                    if (this.card != null) {
                        saveSelection();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (this.listSelectedIndex > 0) {
                        this.listSelectedIndex--;
                        updateListHighlight();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (this.listSelectedIndex < ((List) this.listItemViews).size() - 1) {
                        this.listSelectedIndex++;
                        updateListHighlight();
                    }
                    return true;
                // Left and right jump to the first and last entry, but only when the current index
                // lies inside items.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (z2 && itemCount > 0) {
                        this.listSelectedIndex = 0;
                        updateListHighlight();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (z2 && itemCount > 0) {
                        this.listSelectedIndex = itemCount - 1;
                        updateListHighlight();
                    }
                    return true;
                case 23:
                case 66:
                case 160:
                    // A repeat count of 0 ignores auto-repeat from a held key, so one press clicks
                    // a row only once.
                    if (keyEvent.getRepeatCount() == 0) {
                        View listItemView = (View) CollectionUtils.getOrNull(this.listSelectedIndex, (List) this.listItemViews);
                        if (listItemView != null) {
                            listItemView.performClick();
                        }
                    }
                    return true;
                default:
                    return true;
            }
        } else {
            // In options mode only key-downs act; all key-ups are still consumed.
            if (!isShowing()) {
                return false;
            }
            if (keyEvent.getAction() == 0) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dismiss();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (this.selectedIndex > 0) {
                            this.selectedIndex--;
                            updateGridHighlight();
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (this.selectedIndex < ((List) this.itemViews).size() - 1) {
                            this.selectedIndex++;
                            updateGridHighlight();
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case 66:
                    case 160:
                        if (keyEvent.getRepeatCount() == 0) {
                            performOption(this.selectedIndex);
                        }
                        return true;
                    default:
                        return true;
                }
            }
            return true;
        }
    }

    /**
     * Runs the option at row i for the current card; an index out of range yields null from
     * getOrNull and nothing happens.
     */
    public final void performOption(int i) {
        VideoItem video = this.card;
        if (video != null) {
            List customItemsSnapshot = this.customItems;
            if (customItemsSnapshot != null) {
                CardOption option = (CardOption) CollectionUtils.getOrNull(i, customItemsSnapshot);
                if (option != null) {
                    // Custom options close the menu first and then run with the card saved
                    // beforehand, since dismiss clears the card field.
                    dismiss();
                    option.action.invoke(video);
                    return;
                }
                return;
            }
            // Built-in options are invoked directly here without a dismiss call in this method.
            ValueTransform transform = (ValueTransform) CollectionUtils.getOrNull(i, (List) this.optionsSource);
            if (transform != null) {
                transform.invoke(video);
            }
        }
    }

    /**
     * Opens the detail screen matching the card type, closing the menu only when an Intent is
     * actually started.
     */
    public final void openDetail(VideoItem card) {
        boolean isPgc = card.isPgc;
        final long aid = card.aid;
        long mediaId = card.mediaId;
        final String cover = card.pic;
        final String bvid = card.bvid;
        final String title = card.title;
        if (isPgc) {
            // The season id is taken from historyKid when positive, otherwise parsed from bvid;
            // for example historyKid 0 and bvid "12345" give 12345.
            Long seasonId = card.historyKid;
            if (seasonId <= 0L) {
                seasonId = null;
            }
            long longValue;
            if (seasonId == null && (seasonId = NumberParser.toLongOrNull(bvid)) == null) {
                longValue = 0L;
            } else {
                longValue = seasonId;
            }
            // At least one of the season id and mediaId must be positive; otherwise a toast is
            // shown and the menu stays open.
            if (longValue <= 0 && mediaId <= 0) {
                Toast.makeText(getHostContext(), R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            dismiss();
            Intent intent = new Intent(getHostContext(), PgcDetailActivity.class);
            if (longValue > 0) {
                intent.putExtra("season_id", longValue);
            }
            if (mediaId > 0) {
                intent.putExtra("media_id", mediaId);
            }
            if (title.length() > 0) {
                intent.putExtra("title", title);
            }
            if (cover.length() > 0) {
                intent.putExtra("cover", cover);
            }
            getHostContext().startActivity(intent);
            return;
        }
        // A normal video needs a non-blank bvid or a positive aid; in that case all extras are
        // passed, even empty ones.
        if (!StringUtils2.isBlank(bvid) || aid > 0) {
            dismiss();
            Intent intent2 = new Intent(getHostContext(), VideoDetailActivity.class);
            intent2.putExtra("bvid", bvid);
            intent2.putExtra("aid", aid);
            intent2.putExtra("title", title);
            intent2.putExtra("pic", cover);
            intent2.putExtra("owner_name", card.ownerName);
            intent2.putExtra("owner_face", card.ownerFace);
            intent2.putExtra("owner_mid", card.ownerMid);
            intent2.putExtra("view", card.view);
            intent2.putExtra("danmaku", card.danmaku);
            intent2.putExtra("duration", card.duration);
            getHostContext().startActivity(intent2);
            return;
        }
        // Failure path: logs the identifying fields and shows a toast, leaving the menu open.
        Log.w("CardOptionsHelper", "doOpenDetail: no bvid/aid (live=" + card.isLive + " dyn=" + card.dynamicCommentOid + " title=" + title + ")");
        Toast.makeText(getHostContext(), R.string.common_action_failed, Toast.LENGTH_SHORT).show();
    }

    // ===== 通用工具 =====

    public final Context getHostContext() {
        Context context = this.host.getContext();
        UtilsKt.checkNotNullParam("getContext(...)", context);
        return context;
    }

    /**
     * True if either overlay is attached, which is why show2 refuses to open while the list
     * overlay is up.
     */
    public final boolean isShowing() {
        return this.overlay != null || this.listOverlay != null;
    }

    /**
     * Creates the dimmed backdrop; taps on it go to itemSource through the click listener.
     */
    public final FrameLayout createOverlay(ItemSource itemSource) {
        FrameLayout frameLayout = new FrameLayout(getHostContext());
        frameLayout.setBackgroundColor(AppPrefs.isLightTheme() ? 1493172224 : -1728053248);
        frameLayout.setOnClickListener(new ClickDispatcher4(itemSource, 1));
        return frameLayout;
    }

    /**
     * Uses the Activity's decor view when the host context is an Activity and the decor is a
     * FrameLayout; otherwise falls back to host.
     */
    public final FrameLayout findRootLayout() {
        Context context = getHostContext();
        Activity activity = context instanceof Activity ? (Activity) context : null;
        Window window;
        View decor = activity != null && (window = activity.getWindow()) != null ? window.getDecorView() : null;
        FrameLayout frameLayout = decor instanceof FrameLayout ? (FrameLayout) decor : null;
        return frameLayout == null ? this.host : frameLayout;
    }

}
