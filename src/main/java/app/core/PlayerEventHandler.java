/*
 * Three-argument callback bound to a NativePlayerActivity, where the type picks the handler. Type
 * 0 opens the uploader's space page, type 1 writes a line about a failed CDN or chunk request to
 * the log overlay, and type 2 turns a screen gesture into a key action. Any other type posts a
 * DeferredTask to the UI thread. Arguments arrive untyped and are cast per handler, so a caller
 * must pass the types that branch expects. Every branch returns MediaHelper.UNIT.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.UpSpaceActivity;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;

public final class PlayerEventHandler implements TripleFunction {

    public final int type;
    public final NativePlayerActivity activity;

    public PlayerEventHandler(NativePlayerActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Object apply(Object obj, Object obj2, Serializable serializable) {
        int i = this.type;
        NativePlayerActivity player = this.activity;
        switch (i) {
            case 0:
                // The arguments here are the uploader mid, name and face, forwarded as the up_mid,
                // up_name and up_face extras.
                long longValue = ((Long) obj).longValue();
                String name = (String) obj2;
                String face = (String) serializable;
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                UtilsKt.checkParameterIsNotNull("name", name);
                UtilsKt.checkParameterIsNotNull("face", face);
                Intent intent = new Intent(player, UpSpaceActivity.class);
                intent.putExtra("up_mid", longValue);
                intent.putExtra("up_name", name);
                intent.putExtra("up_face", face);
                player.startActivity(intent);
                return MediaHelper.UNIT;
            case 1:
                String failed = (String) obj;
                String fallback = (String) obj2;
                IOException cause = (IOException) serializable;
                WeakReference weakReference2 = NativePlayerActivity.instanceRef;
                UtilsKt.checkParameterIsNotNull("failed", failed);
                UtilsKt.checkParameterIsNotNull("cause", cause);
                String simpleName = cause.getClass().getSimpleName();
                String message = cause.getMessage();
                // Builds a reason such as "SocketTimeoutException: timeout" from the exception's
                // class name and its message, with the message cut by StringUtils2.truncate to 80.
                String reason = DrawableUtils.concat(simpleName, ": ", message != null ? StringUtils2.truncate(message, 80) : null);
                // With chunked downloads, the log says this chunk is retried on another line.
                // Otherwise, a non-null fallback is logged as the host that later segments switch
                // to without a rebuild. Without a fallback, the log says no other line is left and
                // line selection goes back to Media3.
                if (player.chunkedDownload) {
                    LogOverlay logOverlay = player.logOverlay();
                    RegexPattern pattern = ManifestUrls.REPRESENTATION_PATTERN;
                    logOverlay.warn(UiHelper.concatFive("net  \u2716 ", MediaUtils.nameFromAuthority(failed), " 分块失败(", reason, ") → 换线重试该块"));
                } else if (fallback != null) {
                    player.logOverlay().warn(StringUtils.concatToBuilder("cdn  \u2716 ", failed, " 请求失败(", reason, ") → 后续分片改走 ").append(fallback).append("（不重建）").toString());
                } else {
                    player.logOverlay().warn(UiHelper.concatFive("cdn  \u2716 ", failed, " 请求失败(", reason, ") → 无其他可用线路，交还 Media3 选线"));
                }
                return MediaHelper.UNIT;
            case 2:
                int intValue = ((Integer) obj).intValue();
                // The second argument is a horizontal position compared against thirds of the
                // window width; the third argument is only checked for null.
                float floatValue = ((Float) obj2).floatValue();
                ((Float) serializable).getClass();
                CommentPanel panel = player.commentPanel;
                // While the comment panel has a mode, gestures are swallowed, and gesture code 0
                // also resets the panel.
                if (panel != null && panel.hasMode()) {
                    if (intValue == 0) {
                        CommentPanel panel2 = player.commentPanel;
                        if (panel2 != null) {
                            panel2.reset();
                        }
                    }
                    return MediaHelper.UNIT;
                }

                // A visible popup or summary view swallows the gesture as well.
                View popup = player.popupView;
                if (popup != null && popup.getVisibility() == View.VISIBLE) {
                    return MediaHelper.UNIT;
                }

                View summary = player.summaryView;
                if (summary != null && summary.getVisibility() == View.VISIBLE) {
                    return MediaHelper.UNIT;
                }

                View decor = player.getWindow().getDecorView();
                UtilsKt.checkNotNullParam("getDecorView(...)", decor);
                int width = decor.getWidth();
                int height = decor.getHeight();
                // horizontal third of the screen the gesture happened in (0 when the size is unknown)
                int zone = 0;
                // With a width of 1920 the third is 640: x 100 gives zone 1, x 1000 gives zone 2,
                // and x 1280 gives zone 3 because the upper boundary is inclusive.
                if (width > 0 && height > 0) {
                    float third = width / 3.0f;
                    if (floatValue < third) {
                        zone = 1;
                    } else if (floatValue >= third * 2.0f) {
                        zone = 3;
                    } else {
                        zone = 2;
                    }
                }

                // Code 6 first looks up the action stored for code 1 in this zone and uses it only
                // if it is 18 or 19; otherwise it uses the code 0 action.
                if (intValue == 6) {
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    int action = AppPrefs.touchAction(zone, 1);
                    if (action == 18 || action == 19) {
                        player.performKeyAction(action, false);
                    } else {
                        player.performKeyAction(AppPrefs.touchAction(zone, 0), false);
                    }
                } else {
                    AppPrefs appPrefs3 = AppPrefs.INSTANCE;
                    player.performKeyAction(AppPrefs.touchAction(zone, intValue), false);
                }
                return MediaHelper.UNIT;
            default:
                String endpointName = (String) obj;
                int taskVersion = ((Integer) obj2).intValue();
                int currentVersion = ((Integer) serializable).intValue();
                WeakReference weakReference3 = NativePlayerActivity.instanceRef;
                UtilsKt.checkParameterIsNotNull("endpointName", endpointName);
                // The version pair is passed on unchanged, and DeferredTask runs on the UI thread.
                player.runOnUiThread(new DeferredTask(player, endpointName, taskVersion, currentVersion));
                return MediaHelper.UNIT;
        }
    }
}
