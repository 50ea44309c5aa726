/*
 * Runs one of four menu actions on a string payload for a CommentPanel, chosen by actionType. Type
 * 0 opens the payload as a URI in a VIEW intent. Type 1 copies it to the clipboard. Type 2 shows
 * an overlay with a QR code of it and its text beneath. Type 3 hands the payload to the panel's
 * click listener and resets the panel. Each branch shows its own feedback and returns the shared
 * unit value, so callers get the same result whatever the action does.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.util.LinkedHashSet;

public final class MenuAction implements ItemSource {

    /**
     * 0, 1 and 2 pick the browser, copy and QR branches, and any other value runs the
     * click-listener branch.
     */
    public final int actionType;
    public final CommentPanel host;
    public final String payload;

    public MenuAction ( CommentPanel host, String actionData, int actionType ) {
        this.actionType = actionType;
        this.host = host;
        this.payload = actionData;
    }

    @Override
    public final Object invoke () {
        int actionType = this.actionType;
        CommentPanel host = this.host;
        String payload = this.payload;
        switch (actionType) {
            case 0: {
                Context activity = host.activity;
                try {
                    // The intent flag is added because the start comes from a plain Context, which
                    // may not be an Activity.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(payload));
                    intent.addFlags(268435456);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app able to open the URI gets a specific message, and any other failure
                    // gets the generic one, so neither case crashes.
                    Toast.makeText(activity, R.string.search_open_in_browser_failed, Toast.LENGTH_SHORT).show();
                } catch (Exception e2) {
                    Toast.makeText(activity, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                }
                return MediaHelper.UNIT;
            }
            case 1: {
                Context activity = host.activity;
                Object systemService = activity.getSystemService("clipboard");
                // Stays null if the service is missing or of another type, and the copy is then
                // skipped.
                ClipboardManager manager = null;
                if (systemService instanceof ClipboardManager) {
                    manager = (ClipboardManager) systemService;
                }
                if (manager != null) {
                    manager.setPrimaryClip(ClipData.newPlainText("url", payload));
                }
                // The confirmation toast shows even when no clipboard manager was found and
                // nothing was copied.
                Toast.makeText(activity, R.string.video_detail_link_copied, Toast.LENGTH_SHORT).show();
                return MediaHelper.UNIT;
            }
            case 2: {
                float density = host.density;
                Activity activity = host.activity;
                LinearLayout layout = UiHelper.newLayoutWithGravity(activity, 1, 1);
                int horizontalPadding = (int) (20 * density);
                int verticalPadding = (int) (16 * density);
                GradientDrawable drawable = UiHelper.paddedDrawable(layout, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                drawable.setColor(-434036447);
                drawable.setCornerRadius(14 * density);
                layout.setBackground(drawable);
                int i2 = Build.VERSION.SDK_INT;
                // Elevation is set only on SDK 21 and later.
                if (i2 >= 21) {
                    layout.setElevation(10 * density);
                }
                layout.setClickable(true);
                // QR size is 22% of the screen width in pixels, clamped to 180–280 dp. Example:
                // width 1080 px at density 2 gives 237, raised to the 360 px minimum, and the 560
                // px maximum is not reached.
                int imageSize = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.22f);
                int minSize = (int) (180 * density);
                if (imageSize < minSize) {
                    imageSize = minSize;
                }
                int maxSize = (int) (280 * density);
                if (imageSize > maxSize) {
                    imageSize = maxSize;
                }
                Bitmap qrBitmap = MediaHelper.renderQrBitmap(payload, imageSize);
                ImageView imageView = new ImageView(activity);
                // If the QR bitmap is null, the white image view is still added, so the layout
                // keeps its shape.
                if (qrBitmap != null) {
                    imageView.setImageBitmap(qrBitmap);
                }
                imageView.setBackgroundColor(-1);
                int padding = (int) (6 * density);
                imageView.setPadding(padding, padding, padding, padding);
                layout.addView(imageView, new LinearLayout.LayoutParams(imageSize, imageSize));
                TextView textView = new TextView(activity);
                textView.setText(payload);
                textView.setTextColor(-1711276033);
                double baseSp = 14.0f;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                double scale = AppPrefs.appFontScale();
                Double.isNaN(baseSp);
                // Text size is 14sp times the app's font-scale preference.
                textView.setTextSize(2, (float) (baseSp * scale));
                textView.setGravity(Gravity.CENTER);
                // The single line is cut in the middle, so both ends of a long link stay visible.
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(imageSize, -2);
                textParams.topMargin = (int) (10 * density);
                layout.addView(textView, textParams);
                LinkedHashSet activeOverlays = OverlayDismisser.pendingSessions;
                MediaHelper2.showOverlay(activity, layout, new FrameLayout.LayoutParams(-2, -2, 17), 0.0f, false, null, null, null, 504);
                return MediaHelper.UNIT;
            }
            // Rejects a null payload, and an empty payload does nothing and leaves the panel as it
            // is.
            default:
                UtilsKt.checkNotNull(payload);
                if (payload.length() > 0) {
                    ActivityAction clickListener = host.clickListener;
                    if (clickListener != null) {
                        // The listener receives the payload with a second argument of 0.
                        clickListener.invoke(payload, 0L);
                    }
                    // The reset runs even when no listener is set, as long as the payload is
                    // non-empty.
                    host.reset();
                }
                return MediaHelper.UNIT;
        }
    }

    /**
     * Builds the click-listener action, type 3, from text and a panel.
     */
    public MenuAction(String text, CommentPanel panel) {
        this.actionType = 3;
        this.payload = text;
        this.host = panel;
    }

}
