/*
 * Maps a fixed integer action code to one ProfileView operation: focusing tabs, opening side
 * navigation, adding or removing accounts, choosing a login mode, opening the QR login link, and
 * building the cookie-login dialog. Most codes return MediaHelper.UNIT; codes 2, 5, 10 and 17
 * return a value instead (the focusCurrentTab result, the current tab index, the likes list top
 * padding, and the tab views). Several codes share one behavior, so the action number, not the
 * result, is what callers choose.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LoginActionTask implements ItemSource {
    public final int action;
    public final ProfileView profileView;

    public LoginActionTask(ProfileView profileView, int action) {
        this.action = action;
        this.profileView = profileView;
    }

    @Override
    public final Object invoke() {
        boolean useDarkText = true;
        int action = this.action;
        ProfileView profileView = this.profileView;
        // Codes 4, 7, 8, 9, 16, 19 and 20 only focus the current tab; codes 3 and 6 invoke
        // sideNav; codes 1 and 21 add an account; codes 0, 23 and any unknown code focus the space
        // tab.
        switch (action) {
            case 0:
                profileView.focusSpaceTab();
                break;
            case 1:
                profileView.addAccount();
                break;
            case 2:
                // Unlike the other focus codes, this returns what focusCurrentTab yields instead
                // of UNIT.
                return profileView.focusCurrentTab();
            case 3:
                profileView.sideNav.invoke();
                break;
            case 4:
                profileView.focusCurrentTab();
                break;
            case 5:
                int index = profileView.tabKeys.indexOf(profileView.currentTab);
                // A current tab missing from tabKeys gives index 0 rather than -1.
                if (index < 0) {
                    return 0;
                }
                return Integer.valueOf(index);
            case 6:
                profileView.sideNav.invoke();
                break;
            case 7:
                profileView.focusCurrentTab();
                break;
            case 8:
                profileView.focusCurrentTab();
                break;
            case 9:
                profileView.focusCurrentTab();
                break;
            case 10:
                View view = profileView.likesRecycler;
                // Throws through throwUninitialized when the likes list has not been created yet.
                if (view != null) {
                    return Integer.valueOf(view.getPaddingTop());
                }
                UtilsKt.throwUninitialized("likesRecycler");
                throw null;
            case 11:
                // Codes 11, 12 and 13 select login modes 0, 1 and 2.
                profileView.selectLoginMode(0);
                break;
            case 12:
                profileView.selectLoginMode(1);
                break;
            case 13:
                profileView.selectLoginMode(2);
                break;
            case 14:
                String str = profileView.qrToken;
                // An empty qrToken means the link is not ready yet, so a short toast is shown
                // instead of launching.
                if (str.length() != 0) {
                    Uri uri = Uri.parse(str);
                    try {
                        Context context = profileView.getContext();
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        // FLAG_ACTIVITY_NEW_TASK, so the launch works even when the view's context
                        // is not an Activity.
                        intent.addFlags(268435456);
                        context.startActivity(intent);
                        break;
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles the link; the user gets a long toast and invoke
                        // still returns UNIT.
                        Toast.makeText(profileView.getContext(), R.string.login_app_not_found, Toast.LENGTH_LONG).show();
                        break;
                    }
                } else {
                    Toast.makeText(profileView.getContext(), R.string.login_qr_generating, Toast.LENGTH_SHORT).show();
                    break;
                }
            case 15:
                // Code 15 marks a QR code request as in progress.
                profileView.setQrRequesting(true);
                break;
            case 16:
                profileView.focusCurrentTab();
                break;
            case 17:
                return profileView.tabViews;
            case 18:
                float density = profileView.density;
                Context context2 = profileView.getContext();
                // Only an Activity can host the overlay; with any other context the dialog is not
                // shown.
                Activity activity = context2 instanceof Activity ? (Activity) context2 : null;
                if (activity != null) {
                    ValueHolder holder = new ValueHolder();
                    // Width is 520 dp capped at screen width minus 32 dp, then raised to at least
                    // 300 dp, so the minimum wins on narrow screens. At density 2 on a 720 px wide
                    // screen: 1040 is capped to 656, which is above 600, giving 656 px.
                    int dialogWidth = (int) (520 * density);
                    int maxWidth = profileView.getResources().getDisplayMetrics().widthPixels - ((int) (32 * density));
                    if (dialogWidth > maxWidth) {
                        dialogWidth = maxWidth;
                    }
                    int minWidth = (int) (300 * density);
                    if (dialogWidth < minWidth) {
                        dialogWidth = minWidth;
                    }
                    // Scroll height is screen height less 220 dp, never below 160 dp; at density 2
                    // on a 1280 px tall screen that is 1280 - 440 = 840 px.
                    int scrollHeight = profileView.getResources().getDisplayMetrics().heightPixels - ((int) (220 * density));
                    int minScrollHeight = (int) (160 * density);
                    if (scrollHeight < minScrollHeight) {
                        scrollHeight = minScrollHeight;
                    }
                    LinearLayout linearLayout = new LinearLayout(profileView.getContext());
                    linearLayout.setOrientation(1);
                    linearLayout.setClickable(true);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    // Light theme uses -1 (opaque white) as the rounded background; other themes
                    // use a fixed dark color.
                    DrawableUtils.setRoundedBackground(gradientDrawable, AppPrefs.isLightTheme() ? -1 : -14737633, density, 12.0f);
                    linearLayout.setBackground(gradientDrawable);
                    int padding = (int) (24 * density);
                    linearLayout.setPadding(padding, padding, padding, padding);
                    TextView textView = new TextView(profileView.getContext());
                    // The boolean from setTextAndCheck both sets the title text and picks which of
                    // the two title colors applies.
                    if (!UiHelper.setTextAndCheck(R.string.login_cookie_page_title, textView)) {
                        useDarkText = false;
                    }
                    textView.setTextColor(useDarkText ? -570425344 : -167772161);
                    ViewUtils.setTextSize((float) (20 * AppPrefs.appFontScale()), textView);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setPadding(0, 0, 0, (int) (12 * density));
                    linearLayout.addView(textView);
                    LinearLayout linearLayout2 = new LinearLayout(profileView.getContext());
                    linearLayout2.setOrientation(1);
                    String string = profileView.getContext().getString(R.string.login_cookie_full_input);
                    UtilsKt.checkNotNullExpressionValue("getString(...)", string);
                    EditText fullCookieField = profileView.createInputField(string);
                    TextView textView2 = new TextView(profileView.getContext());
                    textView2.setTextColor(UiHelper.setTextAndCheck(R.string.login_cookie_or, textView2) ? 1929379840 : -1375731713);
                    ViewUtils.setTextSize((float) (16 * AppPrefs.appFontScale()), textView2);
                    textView2.setGravity(Gravity.CENTER);
                    EditText sessdataField = profileView.createInputField("SESSDATA");
                    EditText biliJctField = profileView.createInputField("bili_jct");
                    TextView userIdField = profileView.createInputField("DedeUserID");
                    // Input type 2 is the numeric class, so the user id field brings up a number
                    // keyboard.
                    userIdField.setInputType(2);
                    // Each field fills the width and wraps its height, with an 8 dp gap below all
                    // but the last field.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.bottomMargin = (int) (8 * density);
                    linearLayout2.addView(fullCookieField, layoutParams);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams2.bottomMargin = (int) (8 * density);
                    linearLayout2.addView(textView2, layoutParams2);
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams3.bottomMargin = (int) (8 * density);
                    linearLayout2.addView(sessdataField, layoutParams3);
                    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams4.bottomMargin = (int) (8 * density);
                    linearLayout2.addView(biliJctField, layoutParams4);
                    LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams5.bottomMargin = (int) (0 * density);
                    linearLayout2.addView(userIdField, layoutParams5);
                    // The fields sit in a container given the computed scrollHeight, so a tall
                    // form scrolls inside the dialog; over-scroll mode 2 turns the over-scroll
                    // effect off.
                    ScrollableContainer scrollableContainer = new ScrollableContainer(scrollHeight, profileView.getContext(), 2);
                    scrollableContainer.setFillViewport(false);
                    scrollableContainer.setVerticalScrollBarEnabled(true);
                    scrollableContainer.setOverScrollMode(2);
                    scrollableContainer.addView(linearLayout2, new FrameLayout.LayoutParams(-1, -2));
                    LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams6.bottomMargin = (int) (18 * density);
                    linearLayout.addView(scrollableContainer, layoutParams6);
                    LinearLayout linearLayout3 = new LinearLayout(profileView.getContext());
                    linearLayout3.setOrientation(0);
                    // Gravity END with vertical centering puts the buttons at the trailing edge.
                    linearLayout3.setGravity(8388629);
                    String string2 = profileView.getContext().getString(R.string.common_cancel);
                    UtilsKt.checkNotNullExpressionValue("getString(...)", string2);
                    // Both buttons share holder, which gets the overlay only after showOverlay
                    // returns, so the click handlers must read it at click time, not at
                    // construction.
                    TextView cancelButton = profileView.createPlainButton(string2, new CancelClick(holder, 2));
                    TextView confirmButton = profileView.createPlainButton(UiHelper.getStringRes(R.string.login_cookie_confirm_ok, profileView, "getString(...)"), new ConfirmAction(holder, profileView, fullCookieField, sessdataField, biliJctField, userIdField, 0));
                    linearLayout3.addView(cancelButton);
                    LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-2, -2);
                    layoutParams7.leftMargin = (int) (10 * density);
                    linearLayout3.addView(confirmButton, layoutParams7);
                    linearLayout.addView(linearLayout3, new LinearLayout.LayoutParams(-1, -2));
                    // Gravity 17 centers the dialog, with a 16 dp margin above and below.
                    FrameLayout.LayoutParams layoutParams8 = new FrameLayout.LayoutParams(dialogWidth, -2, 17);
                    int verticalMargin = (int) (16 * density);
                    layoutParams8.topMargin = verticalMargin;
                    layoutParams8.bottomMargin = verticalMargin;
                    OverlayDismisser overlay = MediaHelper2.showOverlay(activity, linearLayout, layoutParams8, 0.0f, false, profileView.cookieInputButton, null, null, 440);
                    holder.value = overlay;
                    View overlayView = overlay.target;
                    if (overlayView != null) {
                        // Focus on the full-cookie field is posted to the overlay view so it runs
                        // after the view is attached; with no target view, no focus is requested.
                        overlayView.post(new EditFocusRunnable(fullCookieField, 2));
                        break;
                    }
                }
                break;
            case 19:
                profileView.focusCurrentTab();
                break;
            case 20:
                profileView.focusCurrentTab();
                break;
            case 21:
                profileView.addAccount();
                break;
            case 22:
                // Removes the active account through AuthManager. A positive result refreshes the
                // account view, notifies accountChanged and starts a background thread running
                // PostedAction code 4; otherwise (no active account or nothing removed) it leaves
                // add-account mode, refreshes the content and still notifies.
                Action cookieSource = profileView.accountChanged;
                AtomicBoolean refreshing = AuthManager.refreshing;
                long activeAccountId = AccountStore.getActiveAccountId();
                long removed = activeAccountId <= 0 ? 0L : AuthManager.removeAccount(activeAccountId);
                if (removed > 0) {
                    profileView.refreshAccountView();
                    cookieSource.invoke();
                    new Thread(new PostedAction(profileView, 4)).start();
                } else {
                    profileView.addingAccount = false;
                    profileView.refreshContent();
                    cookieSource.invoke();
                }
                break;
            case 23:
                profileView.focusSpaceTab();
                break;
            default:
                profileView.focusSpaceTab();
                break;
        }
        // Every case that breaks ends here and returns UNIT.
        return MediaHelper.UNIT;
    }
}
