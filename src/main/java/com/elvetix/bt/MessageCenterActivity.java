/*
 * Shows the message center only when the active account has a non-empty session value that has not
 * expired; otherwise it shows a login-required toast and closes. Before the content is built, it
 * rescales the display metrics so layouts are measured against a 960-unit-wide screen.
 */
package com.elvetix.bt;

import app.core.AccountStore;
import app.core.AppContextHolder;
import app.core.UtilsKt;
import app.core.GamepadInput;
import app.core.LocaleUtils2;
import app.core.MessageCenterView;
import app.core.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.Toast;

public final class MessageCenterActivity extends Activity {
    @Override
    public final void attachBaseContext(Context context) {
        UtilsKt.checkParameterIsNotNull("newBase", context);
        super.attachBaseContext(LocaleUtils2.wrapContext(context));
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        UtilsKt.checkParameterIsNotNull("event", motionEvent);
        // Handlers are tried in order and short-circuit: the gamepad first, then the view utility,
        // then the default dispatch.
        return GamepadInput.handleMotionEvent(this, motionEvent)
                || ViewUtils.handleGenericMotion(this, motionEvent)
                || super.dispatchGenericMotionEvent(motionEvent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewUtils.setupWindow(this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The real metrics are recorded only while screenWidthPx is still 0, before they are
        // overwritten below, so later activities keep the device's original values.
        if (AppContextHolder.screenWidthPx == 0) {
            AppContextHolder.screenDensity = displayMetrics.density;
            AppContextHolder.densityDpi = displayMetrics.densityDpi;
            AppContextHolder.screenWidthPx = displayMetrics.widthPixels;
        }
        // Scale density so the layout is laid out against a 960-unit-wide screen
        float f = AppContextHolder.screenWidthPx / 960.0f;
        // For a 1920 px wide screen, f = 2.0, so the density is 2.0 and densityDpi is 2.0 × 160 =
        // 320.
        displayMetrics.density = f;
        displayMetrics.scaledDensity = f;
        displayMetrics.densityDpi = (int) (f * 160);
        ViewUtils.applyDensity(this);
        SharedPreferences sharedPreferences = AccountStore.getActivePrefs();
        // With no active preferences the session is treated as null and the login branch is taken.
        String string = sharedPreferences != null ? sharedPreferences.getString("sessdata", null) : null;
        String str = string;
        if (str != null && str.length() != 0 && !AccountStore.isActiveSessionExpired()) {
            // The starting tab comes from the "initial_tab" extra and defaults to 0.
            setContentView(new MessageCenterView(this, getIntent().getIntExtra("initial_tab", 0)));
        } else {
            Toast.makeText(this, R.string.common_login_required, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
