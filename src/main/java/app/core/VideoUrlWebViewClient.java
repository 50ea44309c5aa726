/*
 * Watches a WebView for video URLs. Each intercepted resource request URL is passed to the
 * sniffer. When a page finishes loading, a script returns the page's video or source URL, and the
 * result goes to a JsonStringCallback built from the sniffer and the activity.
 */
package app.core;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvetix.bt.NativePlayerActivity;

public final class VideoUrlWebViewClient extends WebViewClient {
    public final ActionDispatcher2 sniffer;
    public final NativePlayerActivity activity;

    public VideoUrlWebViewClient(ActionDispatcher2 sniffer, NativePlayerActivity activity) {
        this.sniffer = sniffer;
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view == null) return;
        // The script tries the video element's currentSrc, then its src, then the first source
        // element's src, and returns an empty string when none is found or the script throws.
        String script = "(function(){try{var v=document.querySelector('video');if(v&&v.currentSrc)return v.currentSrc;if(v&&v.src)return v.src;var s=document.querySelector('source');if(s&&s.src)return s.src;return '';}catch(e){return '';}})();";
        view.evaluateJavascript(script, new JsonStringCallback(this.sniffer, this.activity));
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri requestUrl = request == null ? null : request.getUrl();
        String url = requestUrl == null ? null : requestUrl.toString();
        // A missing URL is passed as an empty string, and the request is still left to default
        // handling.
        this.sniffer.invoke(url == null ? "" : url);
        return super.shouldInterceptRequest(view, request);
    }
}
