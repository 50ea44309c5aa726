/*
 * Starts a local HTTP server and shows a themed overlay card with the server's address, both as a
 * QR code and as text, so another device on the network can open it. The constructor fixes a scale
 * from the screen width, and that scale sizes every margin, the corners and the QR image. show()
 * then builds the views and keeps the overlay in dialog.
 */
package app.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shared dialog for displaying a local HTTP server URL via QR code.
 */
public final class ServerQrDialog {
    public OverlayDismisser dialog;
    public final Activity activity;
    public final int titleRes;
    public final int hintRes;
    public final HttpServer server;
    public final Activity context;
    /**
     * Screen width divided by 960, so sizes are laid out for a 960-pixel-wide screen: at 1920 px
     * the scale is 2.0, which makes the QR 440 px and the padding 40 px.
     */
    public final float scale;

    public ServerQrDialog(Activity activity, int titleRes,
                          int hintRes, HttpServer server) {
        this.activity = activity;
        this.titleRes = titleRes;
        this.hintRes = hintRes;
        this.server = server;
        this.context = activity;
        int screenWidth = AppContextHolder.screenWidthPx;
        // AppContextHolder.screenWidthPx must be set before construction; a zero or negative width
        // throws instead of giving an unusable scale.
        if (screenWidth > 0) {
            this.scale = (float) screenWidth / 960f;
        } else {
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
    }

    /**
     * Shows a QR code dialog for the local server URL.
     * @return true if dialog was shown, false if no local IP is available
     */
    public final boolean show() {
        String localIp = MediaHelper.getLocalIpAddress();
        // Returning before start3 means the server is not started when there is no address to
        // show.
        if (localIp == null) {
            return false;
        }

        // The URL is built from the port that start3 returns, not from server.port directly.
        int port = this.server.start3(this.server.port);
        String url = "http://" + localIp + ":" + port + "/";

        float fonts = (float) AppPrefs.appFontScale();
        LinearLayout root = new LinearLayout(this.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setClickable(true);

        GradientDrawable cardBg = new GradientDrawable();
        // Colours follow the theme: the card is light in the light theme and dark otherwise.
        cardBg.setColor(AppPrefs.isLightTheme() ? 0xFFFFFFFF : 0xFF2A2A2A);
        float r = 16f * this.scale;
        cardBg.setCornerRadius(r);
        cardBg.setStroke((int) (1 * this.scale),
                AppPrefs.isLightTheme() ? 0x1F000000 : 0x33FFFFFF);
        root.setBackground(cardBg);
        int pad = (int) (20 * this.scale);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this.context);
        title.setText(title.getContext().getString(this.titleRes));
        title.setTextColor(AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF);
        // fonts is appFontScale, so the size is 20 × scale; at 1.2 this gives 24.
        ViewUtils.setTextSizeSp(20.0f * fonts, title);
        root.addView(title);

        int qrSize = (int) (220 * this.scale);
        ImageView qr = new ImageView(this.context);
        // If rendering returns null, the ImageView stays empty but keeps its size, and the URL
        // text is still shown below it.
        Bitmap qrBitmap = MediaHelper.renderQrBitmap(url, qrSize);
        if (qrBitmap != null) {
            qr.setImageBitmap(qrBitmap);
        }
        LinearLayout.LayoutParams qrLp = new LinearLayout.LayoutParams(qrSize, qrSize);
        qrLp.topMargin = (int) (12 * this.scale);
        root.addView(qr, qrLp);

        TextView urlText = new TextView(this.context);
        urlText.setText(url);
        urlText.setTextColor(AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF);
        ViewUtils.setTextSizeSp(16.0f * fonts, urlText);
        urlText.setPadding(0, (int) (10 * this.scale), 0, 0);
        root.addView(urlText);

        TextView hint = new TextView(this.context);
        hint.setText(hint.getContext().getString(this.hintRes));
        hint.setTextColor(AppPrefs.isLightTheme() ? 0x99000000 : 0xC9FFFFFF);
        ViewUtils.setTextSizeSp(14.0f * fonts, hint);
        hint.setPadding(0, (int) (6 * this.scale), 0, 0);
        hint.setGravity(Gravity.CENTER);
        root.addView(hint);

        // The returned handle replaces any earlier one held in dialog.
        this.dialog = MediaHelper2.showOverlay(this.activity, root, null, 0.8f, false,
                null, new CallableTask(6, this), null, 372);
        return true;
    }
}
