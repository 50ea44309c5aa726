/*
 * A static HTTP input server shared by the whole app, plus the HTML pages it serves to a phone.
 * Callers register a PlaybackSource. The first registration binds a ServerSocket, on port 9529 or
 * else any free port, and starts a thread named RemoteInputServer with that socket. When the last
 * source unregisters, the socket is closed. The queue and all binding go through lock;
 * serverSocket, port and running are volatile so reads outside the lock see current values.
 * inputUrl builds the address a phone opens, and qrBitmap draws it as a QR image.
 */
package app.core;


import java.util.ArrayDeque;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class RemoteInputServer {
    /**
     * Null while no port is bound; both unregister and a failed bind reset it to null.
     */
    public static volatile ServerSocket serverSocket;
    /**
     * 0 while unbound; otherwise the port actually bound, which matters when port 0 was requested.
     */
    public static volatile int port;
    /**
     * Set only under lock; true once a serving thread has been started for the current socket.
     */
    public static volatile boolean running;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Object lock = new Object();
    /**
     * Raw-typed queue of PlaybackSource, oldest first. The last element is the current request.
     */
    public static final ArrayDeque pendingRequests = new ArrayDeque();

    /**
     * Queues the source as the newest request. If no serving thread is running, it binds a socket
     * if needed and starts one. If binding fails, the source stays queued and running stays false,
     * so the next register tries again.
     */
    public static void register(PlaybackSource request) {
        synchronized (lock) {
            ArrayDeque queue = pendingRequests;
            // Removing before appending keeps one copy of an equal source and moves it to the end.
            queue.remove(request);
            queue.addLast(request);
            if (!running) {
                if (serverSocket == null) {
                    bindServer();
                }
                ServerSocket socket = serverSocket;
                if (socket == null) {
                    Log.w("RemoteInputServer", "server unavailable: no port could be bound");
                    running = false;
                } else {
                    running = true;
                    new Thread(new UiTask3(23, socket), "RemoteInputServer").start();
                }
            }
        }
    }

    /**
     * Binds a new socket on localPort on all interfaces and publishes it only after setup
     * succeeds. On failure the half-built socket is closed and the exception is rethrown, leaving
     * serverSocket unchanged. For localPort 0 the system picks a free port, so port is read back
     * with getLocalPort.
     */
    public static void openSocket(int localPort) throws IOException {
        ServerSocket socket = new ServerSocket();
        try {
            // Must be set before bind to take effect; it allows a rebind while an old connection
            // on the port is still in TIME_WAIT.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(localPort));
            // A blocking accept gives up after 300000 ms (five minutes) by throwing
            // SocketTimeoutException.
            socket.setSoTimeout(300000);
        } catch (IOException | RuntimeException e) {
            socket.close();
            throw e;
        }
        serverSocket = socket;
        port = socket.getLocalPort();
    }

    // Tries the fixed port first, then any free port.
    public static void bindServer() {
        try {
            openSocket(9529);
        } catch (Exception e) {
            Log.w("RemoteInputServer", "port 9529 occupied, falling back to an ephemeral port", e);
            try {
                openSocket(0);
                Log.w("RemoteInputServer", "remote input listening on ephemeral port " + port);
            } catch (Exception e2) {
                Log.w("RemoteInputServer", "bind failed", e2);
                // Both attempts failed, so inputUrl sees port 0 and register sees a null socket.
                serverSocket = null;
                port = 0;
            }
        }
    }

    /**
     * Builds a dark, phone-sized form page with an escaped title and submit label, the fields, an
     * optional hint, and a script. TransformFunction(13) renders each field to HTML, and the
     * pieces are joined with no separator. The script URL-encodes every named element as
     * name=value and POSTs them to /input/form. It refuses to send when all trimmed values are
     * empty and shows status text in #status.
     */
    public static String formPage(String title, String hint, String submitLabel, List fields) {
        String safeTitle = escapeHtml(title);
        String safeLabel = escapeHtml(submitLabel);
        // An empty hint produces no small element at all.
        String hintHtml = hint.length() == 0 ? "" : DrawableUtils.concat("<small>", escapeHtml(hint), "</small>");
        String fieldsHtml = CollectionsKt.joinToString(fields, "", null, new TransformFunction(13), 30);
        StringBuilder builder = DrawableUtils.start("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>",
                safeTitle,
                "</title><style>body{font-family:sans-serif;background:#1a1a1a;color:#fff;margin:0;padding:20px;display:flex;flex-direction:column;align-items:center;min-height:90vh}form{width:90%;max-width:480px;display:flex;flex-direction:column}label{margin-top:14px;margin-bottom:6px;color:#aaa;font-size:13px}input,textarea{font-size:16px;padding:12px;border-radius:8px;border:2px solid #666;background:#333;color:#fff;font-family:monospace;word-break:break-all}textarea{height:96px;resize:vertical}.separator{color:#aaa;text-align:center;margin:14px 0 0;font-size:14px}input:focus,textarea:focus{border-color:#81C784;outline:none}button{margin-top:20px;padding:12px 28px;font-size:16px;border:none;border-radius:8px;background:#81C784;color:#000;font-weight:bold;cursor:pointer}button:active{opacity:0.8}#status{margin-top:12px;color:#81C784;min-height:20px;text-align:center}small{color:#888;margin-top:18px;font-size:12px;text-align:center;line-height:1.5;max-width:480px}</style></head><body><h2>",
                safeTitle, "</h2><form id=\"f\" onsubmit=\"return submitForm(event)\">");
        DrawableUtils.appendAll(builder, fieldsHtml, "<button type=\"submit\">", safeLabel, "</button></form><div id=\"status\"></div>");
        return DrawableUtils.appendAndBuild(builder, hintHtml,
                "<script>function submitForm(e){e.preventDefault();var f=document.getElementById('f');var parts=[];var any=false;for(var i=0;i<f.elements.length;i++){var el=f.elements[i];if(!el.name)continue;var v=el.value.trim();if(v)any=true;parts.push(encodeURIComponent(el.name)+'='+encodeURIComponent(v))}if(!any){document.getElementById('status').textContent='\u8bf7\u586b\u5199\u540e\u518d\u63d0\u4ea4';return false}document.getElementById('status').textContent='\u53d1\u9001\u4e2d\u2026';var x=new XMLHttpRequest();x.open('POST','/input/form',true);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){document.getElementById('status').textContent='\u5df2\u53d1\u9001\uff0c\u8bf7\u5728 TV \u7aef\u786e\u8ba4'};x.onerror=function(){document.getElementById('status').textContent='\u53d1\u9001\u5931\u8d25'};x.send(parts.join('&'));return false}</script></body></html>");
    }

    /**
     * Builds the single-textbox page with an escaped title, placeholder, two button labels and an
     * optional hint. On load the script GETs /input/text and fills the box with any non-empty
     * reply. The first button POSTs message=<encoded text> to /input and the second to
     * /input/send, and each sends only when the trimmed text is not empty.
     */
    public static String textPage(String title, String placeholder, String hint, String toTvLabel, String sendLabel) {
        String safeTitle = escapeHtml(title);
        String safePlaceholder = escapeHtml(placeholder);
        String safeToTv = escapeHtml(toTvLabel);
        String safeSend = escapeHtml(sendLabel);
        String hintHtml = hint.length() == 0 ? "" : DrawableUtils.concat("<small>", escapeHtml(hint), "</small>");
        StringBuilder builder = DrawableUtils.start("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>",
                safeTitle,
                "</title><style>body{font-family:sans-serif;background:#1a1a1a;color:#fff;margin:0;padding:20px;display:flex;flex-direction:column;align-items:center;justify-content:center;min-height:90vh}textarea{width:90%;max-width:400px;height:100px;font-size:16px;padding:12px;border-radius:8px;border:2px solid #666;background:#333;color:#fff;resize:vertical}textarea:focus{border-color:#81C784;outline:none}button{margin-top:16px;padding:12px 28px;font-size:16px;border:none;border-radius:8px;color:#000;font-weight:bold;cursor:pointer}button:active{opacity:0.8}#status{margin-top:12px;color:#81C784;min-height:20px}small{color:#888;margin-top:18px;font-size:12px;text-align:center}</style></head><body><h2>",
                safeTitle, "</h2><textarea id=\"msg\" autofocus placeholder=\"");
        DrawableUtils.appendAll(builder, safePlaceholder,
                "\"></textarea><div style=\"display:flex;gap:12px;margin-top:16px\"><button onclick=\"toTV()\" style=\"background:#81C784\">",
                safeToTv, "</button><button onclick=\"send()\" style=\"background:#FF7043\">");
        return builder.append(safeSend).append("</button></div><div id=\"status\"></div>").append(hintHtml)
                .append("<script>(function(){var x=new XMLHttpRequest();x.open('GET','/input/text',true);x.onload=function(){if(x.responseText){document.getElementById('msg').value=x.responseText}};x.send()})();function post(url){var m=document.getElementById('msg').value.trim();if(!m){document.getElementById('status').textContent='\u8bf7\u8f93\u5165\u5185\u5bb9';return}document.getElementById('status').textContent='\u53d1\u9001\u4e2d\u2026';var x=new XMLHttpRequest();x.open('POST',url,true);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){document.getElementById('status').textContent='\u5df2\u53d1\u9001'};x.send('message='+encodeURIComponent(m))}function toTV(){post('/input')}function send(){post('/input/send')}</script></body></html>")
                .toString();
    }

    /**
     * Newest registered source, or null when none is registered, since peekLast on an empty deque
     * returns null.
     */
    public static PlaybackSource latestRequest() {
        PlaybackSource request;
        synchronized (lock) {
            ArrayDeque queue = pendingRequests;
            Object last = queue.peekLast();
            request = (PlaybackSource) last;
        }
        return request;
    }

    /**
     * Removes the source. When none remain it stops the server: running is cleared, the socket is
     * closed, and port goes back to 0. Closing the socket makes any accept blocked on it throw a
     * SocketException.
     */
    public static void unregister(PlaybackSource request) {
        synchronized (lock) {
            ArrayDeque queue = pendingRequests;
            queue.remove(request);
            if (queue.isEmpty()) {
                running = false;
                try {
                    ServerSocket socket = serverSocket;
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception e) {
                }
                // Reset even if close threw, so the next register or inputUrl binds afresh.
                serverSocket = null;
                port = 0;
            }
        }
    }

    public static String inputUrl() {
        String ip = MediaHelper.localIpAddress();
        if (ip != null) {
            synchronized (lock) {
                if (serverSocket == null) {
                    bindServer();
                }
            }
            // Read once, so the check and the URL use the same value; 0 means binding failed.
            int boundPort = port;
            if (boundPort != 0) {
                return "http://" + ip + ":" + boundPort + "/input";
            }
        }
        return null;
    }

    /**
     * Replaces & first so the & in entities added by later steps is not escaped again. For
     * example, a<b"&c becomes a&lt;b&quot;&amp;c.
     */
    public static String escapeHtml(String text) {
        return StringUtils3.replace(StringUtils3.replace(StringUtils3.replace(StringUtils3.replace(text, "&", "&amp;"), "<", "&lt;"), ">", "&gt;"), "\"", "&quot;");
    }

    /**
     * Parses a URL-encoded form body into a map that keeps first-insertion order. Each piece
     * between & is split at its first '=', and pieces with no '=' or an empty key are dropped.
     * Values are decoded as UTF-8, and the raw text is kept if decoding fails; keys are not
     * decoded. A repeated key keeps its last value. For example, a=1&b=x%20y&=z&c gives {a=1, b=x
     * y}. An empty body returns the shared EmptyMaps.INSTANCE.
     */
    public static Map parseForm(String body) {
        if (body.length() == 0) {
            return EmptyMaps.INSTANCE;
        }
        Map map = new LinkedHashMap<>();
        for (String pair : (List<String>) StringUtils2.split(body, new char[]{'&'})) {
            int eq = StringUtils2.indexOf(pair, '=', 0, 6);
            if (eq > 0) {
                String key = pair.substring(0, eq);
                // Skips the '=' so the value starts after it, which lets "a=b=c" map a to "b=c".
                eq++;
                String value;
                try {
                    value = URLDecoder.decode(pair.substring(eq), "UTF-8");
                } catch (Exception e) {
                    value = pair.substring(eq);
                }
                map.put(key, value);
            }
        }
        return map;
    }

    public static Bitmap qrBitmap(String url, int size) {
        // The app's own QR encoder (MediaHelper.renderQrBitmap) draws the code; null when it fails.
        try {
            return MediaHelper.renderQrBitmap(url, size);
        } catch (Exception e) {
            return null;
        }
    }
}
