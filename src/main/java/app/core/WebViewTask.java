package app.core;

import android.webkit.WebView;

/**
 * Disposes of the player's page-sniffing WebView on the main thread once it has answered (kind 0):
 * loading stops and the view is destroyed, as the sniffer's timeout (DispatchTask kind 4) does.
 */
public final class WebViewTask implements Runnable {
    public final WebView webView;
    public final int kind;

    public WebViewTask(WebView webView, int kind) {
        this.webView = webView;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.webView.stopLoading();
        this.webView.destroy();
    }
}
