/*
 * A deferred action, run through ItemSource.invoke, that reads its fields differently for each
 * mode and returns MediaHelper.UNIT. Mode 0 restyles a card. When the layout state is focused, it
 * shows the image and fills the rounded frame background with the counter color. Otherwise it
 * hides the image and draws only a theme-dependent outline. Any other mode dismisses an emergency
 * notice: it saves the notice id in a capped list in shared preferences, clears the shared dialog
 * if it belongs to the host, and shows the next notice.
 */
package app.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class UiUpdateTask implements ItemSource {
    public final KeyEvent.Callback callback;
    public final int counter;
    public final int mode;
    public final Object payload;
    public final Object primary;
    public final Object secondary;

    /**
     * The arguments arrive as primary, secondary, callback, payload, counter, mode. In mode 0 the
     * counter is a color; otherwise it is the index of the notice being dismissed.
     */
    public UiUpdateTask(Object obj, Object obj2, KeyEvent.Callback callback, Object obj3, int i, int i2) {
        this.mode = i2;
        this.primary = obj;
        this.secondary = obj2;
        this.callback = callback;
        this.payload = obj3;
        this.counter = i;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        int argb;
        int argb2;
        int i = this.mode;
        int i2 = this.counter;
        Object obj = this.payload;
        KeyEvent.Callback callback = this.callback;
        Object obj2 = this.secondary;
        Object obj3 = this.primary;
        switch (i) {
            case 0:
                ImageView imageView = (ImageView) obj3;
                LayoutState layoutState = (LayoutState) obj2;
                FrameLayout frameLayout = (FrameLayout) callback;
                CardOptionsHelper cardOptionsHelper = (CardOptionsHelper) obj;
                // Visibility 0 is VISIBLE and 4 is INVISIBLE, so the image keeps its space while
                // unfocused.
                imageView.setVisibility(layoutState.focused ? 0 : 4);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(3 * cardOptionsHelper.scale);
                // The stroke width is 1.5 scaled units, truncated; for example, scale 2 gives a 3
                // px stroke and a corner radius of 6.
                int i3 = (int) (cardOptionsHelper.scale * 1.5f);
                if (layoutState.focused) {
                    argb = i2;
                } else {
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    // The unfocused outline color is chosen by the light-theme setting from two
                    // fixed ARGB constants.
                    argb = AppPrefs.isLightTheme() ? -1728053248 : -905969665;
                }
                gradientDrawable.setStroke(i3, argb);
                if (layoutState.focused) {
                    argb2 = i2;
                } else {
                    // A transparent fill (0) when unfocused, so only the outline is drawn.
                    argb2 = 0;
                }
                gradientDrawable.setColor(argb2);
                frameLayout.setBackground(gradientDrawable);
                break;
            default:
                EmergencyNotice emergencyNotice = (EmergencyNotice) obj3;
                ValueHolder valueHolder = (ValueHolder) obj2;
                Activity activity = (Activity) callback;
                ArrayList arrayList = (ArrayList) obj;
                List list = EmergencyNoticeDialog.noticeUrls;
                String str = emergencyNotice.id;
                ArrayList arrayList2 = CollectionUtils.toMutableList(EmergencyNoticeDialog.getDismissedIds());
                List dismissedIds = arrayList2;
                arrayList2.add(str);
                // Keeps only the five most recent ids: five stored ids plus the new one make six,
                // and takeLast(5) drops the oldest.
                if (arrayList2.size() > 5) {
                    dismissedIds = CollectionUtils.takeLast(5, dismissedIds);
                }
                SharedPreferences sharedPreferences = EmergencyNoticeDialog.prefs;
                // Without prefs nothing is persisted, but the flow still goes on to show the next
                // notice.
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    if (edit != null) {
                        SharedPreferences.Editor putString = edit.putString("emergency_notice_dismissed_ids", new JSONArray(dismissedIds).toString());
                        if (putString != null) {
                            putString.apply();
                        }
                    }
                }
                KeyFrameLayout keyFrameLayout = EmergencyNoticeDialog.dialog;
                Object obj4 = valueHolder.value;
                // An unset host throws before the dialog state changes, even though the dismissed
                // id has already been saved.
                if (obj4 == null) {
                    UtilsKt.throwUninitialized("host");
                    throw null;
                }
                // The shared dialog is cleared only when it is this host's target; a different
                // dialog stored there is kept.
                if (keyFrameLayout == ((OverlayDismisser) obj4).target) {
                    EmergencyNoticeDialog.dialog = null;
                }
                // Shows the notice that follows the dismissed one in the list.
                EmergencyNoticeDialog.showNotice(activity, arrayList, i2 + 1);
                break;
        }
        MediaHelper mediaHelper = MediaHelper.UNIT;
        return mediaHelper;
    }
}
