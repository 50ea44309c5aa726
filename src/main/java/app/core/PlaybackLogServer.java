/*
 * Serves either downloadable log files or a live playback log over HTTP, with behavior picked by
 * the mode that the chosen constructor set. handleRequest branches on mode and casts payload to
 * the matching type. It builds each Response from a status line, content type, extra header text
 * and body bytes. Only GET is answered; other methods and unmatched paths get a 404 with an empty
 * body. HTML is built in a StringBuilder and encoded as UTF-8, and file names and log text are
 * escaped before they are inserted.
 */
package app.core;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * LAN HTTP server with two modes:
 *  - {@link #mode}==0: lists the files from {@link CrashReporter#listLogFiles} at / and
 *    serves each one as a download at /{index}.
 *  - {@link #mode}==1: renders the playback log entries as color-coded, auto-refreshing
 *    HTML at /, plus a plain-text /raw (curl-able).
 */
public final class PlaybackLogServer extends HttpServer {

    /**
     * Set only by the constructors: 0 for the file server, 1 for the playback log. handleRequest
     * treats every value other than 0 like 1.
     */
    public final int mode;
    /**
     * A Context in mode 0 and a CallableTask in mode 1. It is cast back to that type in
     * handleRequest.
     */
    public final Object payload;

    /** Log file server. */
    public PlaybackLogServer(final Context context) {
        super("LogExportServer", 0);
        this.mode = 0;
        this.payload = context;
    }

    /** Playback log server on port 9530. */
    public PlaybackLogServer(final CallableTask ring) {
        // The playback log listens on the fixed port 9530, while the file server passes 0 to
        // HttpServer.
        super("PlaybackFlowLan", 9530);
        this.mode = 1;
        this.payload = ring;
    }

    @Override
    public final Response handleRequest(final String method, final String path, final byte[] body) {
        switch (mode) {
            case 0: {
                final Context context = (Context) payload;
                if (!method.equals("GET")) {
                    return new Response("404 Not Found", "text/plain; charset=utf-8", "", new byte[0]);
                }
                // The file list is read again on every request. A download index therefore means a
                // position in the listing current at that moment, not the one the page was built
                // from.
                final List<File> files = CrashReporter.listLogFiles(context);
                // The query is cut off and leading slashes are trimmed, so "/3?x=1" becomes "3"
                // and "/" becomes empty. An empty result selects the index page.
                final String n = StringUtils2.trimStart(StringUtils2.substringBefore(path, '?'), '/');
                if (n.length() == 0) {
                    final StringBuilder html = new StringBuilder()
                        .append("<!doctype html><meta charset=\"utf-8\">")
                        .append("<meta name=\"viewport\" content=\"width=device-width\">")
                        .append("<title>BT logs</title>")
                        .append("<style>body{font-family:sans-serif;background:#111;color:#eee;padding:16px}")
                        .append("a{display:block;color:#9cf;padding:12px 0;word-break:break-all}</style>")
                        .append("<h2>BT logs</h2>");
                    if (files.isEmpty()) html.append("<p>No logs</p>");
                    // Links use zero-based positions, the same numbering that getOrNull uses
                    // below, so the first file is served at /0.
                    int index = 0;
                    for (final File file : files) {
                        final int nextIndex = index + 1;
                        // The index can only turn negative if the counter wraps past
                        // Integer.MAX_VALUE. That case is raised as an overflow error rather than
                        // emitting a bad link.
                        if (index < 0) {
                            UtilsKt.throwIndexOverflow();
                            throw null;
                        }
                        // The index is a plain int and needs no escaping. File names go through
                        // escapeHtml because they can contain markup characters.
                        html.append("<a href=\"/" + index + "\">" + escapeHtml(file.getName()) + "</a>");
                        index = nextIndex;
                    }
                    final String html2 = html.toString();
                    UtilsKt.checkParameterIsNotNull("body", html2);
                    final byte[] bytes = html2.getBytes(TextCharsets.utf8);
                    UtilsKt.checkNotNullParam("getBytes(...)", bytes);
                    return new Response("200 OK", "text/html; charset=utf-8", "", bytes);
                } else {
                    // Non-numeric paths give null here. Numbers outside the list make getOrNull
                    // give null below. Both end in the 404 at the bottom of this branch.
                    final Number index = NumberParser.toIntOrNull(n);
                    if (index != null) {
                        final File file3 = (File) CollectionsKt.getOrNull(index.intValue(), files);
                        if (file3 != null) {
                            // The whole file is read into memory and sent as one body.
                            final byte[] content = CacheStore.readBytes(file3);
                            UtilsKt.checkParameterIsNotNull("extraHeaders", "Content-Disposition: attachment; filename=\"" + file3.getName() + "\"\r\n");
                            // The extra header is passed as a complete CRLF-terminated line, so
                            // the browser saves the body as a file under its own name instead of
                            // showing it.
                            return new Response("200 OK", "text/plain; charset=utf-8", "Content-Disposition: attachment; filename=\"" + file3.getName() + "\"\r\n", content);
                        }
                    }
                    return new Response("404 Not Found", "text/plain; charset=utf-8", "", new byte[0]);
                }
            }
            default: {
                final CallableTask ring = (CallableTask) payload;
                // Non-GET requests get 404 in this mode as well, not a method-not-allowed status.
                if (!method.equals("GET")) {
                    return new Response("404 Not Found", "text/plain; charset=utf-8", "", new byte[0]);
                }
                // This is an exact match, so "/raw?x" falls through to the 404 at the end.
                if (path.equals("/raw")) {
                    final StringBuilder sb = new StringBuilder();
                    // The entry texts are joined with no separator added between them.
                    for (final SaveResult entry : (List<SaveResult>) ring.invoke()) {
                        sb.append((String) entry.second);
                    }
                    final String raw = sb.toString();
                    UtilsKt.checkNotNullParam("toString(...)", raw);
                    final byte[] bytes = raw.getBytes(TextCharsets.utf8);
                    UtilsKt.checkNotNullParam("getBytes(...)", bytes);
                    return new Response("200 OK", "text/plain; charset=utf-8", "", bytes);
                }
                // Accepts "/", "/index.html", or the root with any query string. Paths like "/foo"
                // fall through to the 404.
                if (path.equals("/") || path.equals("/index.html") || StringUtils3.startsWith(path, "/?", false)) {
                    final StringBuilder html2 = new StringBuilder(2048)
                        .append("<!DOCTYPE html><html><head>\n")
                        .append("<meta charset=\"utf-8\">\n")
                        .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n")
                        .append("<meta http-equiv=\"refresh\" content=\"10\">\n")
                        .append("<title>BT 播放流程日志</title>\n")
                        .append("<style>\n")
                        .append("body{background:#111;color:#D0D0D0;font-family:Menlo,Consolas,monospace;")
                        .append("font-size:13px;line-height:1.4;margin:0;padding:10px 12px 24px;")
                        .append("white-space:pre-wrap;word-break:break-all}\n")
                        .append(".bar{position:sticky;top:0;background:#111;padding:6px 0 8px;")
                        .append("border-bottom:1px solid #333;margin:-10px -12px 8px;padding-left:12px;")
                        .append("color:#888;font-size:12px}\n")
                        .append(".bar a{color:#4FC3F7;text-decoration:none}\n")
                        .append(".s{color:#4CAF50}.w{color:#FFC107}.e{color:#FF5252}.d{color:#D0D0D0}\n")
                        .append("</style></head><body>\n")
                        .append("<div class=\"bar\">每 10 秒自动刷新 · <a href=\"/raw\">/raw</a> 纯文本（可 curl）</div>\n");
                    // The ring is called again for this page, so the HTML shows the entries
                    // present at request time.
                    for (final SaveResult entry : (List<SaveResult>) ring.invoke()) {
                        final MessageStyle style = (MessageStyle) entry.first;
                        final String line = (String) entry.second;
                        // Ordinals 0 to 3 map to the CSS classes d, s, w and e, defined above as
                        // grey, green, amber and red. Any further constant reaches the throw.
                        final int ordinal = style.ordinal();
                        final String cssClass;
                        if (ordinal == 0) {
                            cssClass = "d";
                        } else if (ordinal == 1) {
                            cssClass = "s";
                        } else if (ordinal == 2) {
                            cssClass = "w";
                        } else if (ordinal == 3) {
                            cssClass = "e";
                        } else {
                            throw new ActionException(1, false);
                        }
                        html2.append("<span class=\"");
                        html2.append(cssClass);
                        html2.append("\">");
                        // Escape the HTML special characters of the log line.
                        for (int i4 = 0; i4 < line.length(); i4++) {
                            final char charAt = line.charAt(i4);
                            // Only <, > and & are replaced here because the text goes into element
                            // content, not an attribute.
                            html2.append((charAt == '<' ? "&lt;" : charAt == '>' ? "&gt;" : charAt == '&' ? "&amp;" : Character.valueOf(charAt)).toString());
                        }
                        html2.append("</span>");
                    }
                    // The script scrolls to the bottom of the page. After each 10-second refresh
                    // the end of the log is in view.
                    final String html3 = html2.append("<script>window.scrollTo(0,document.body.scrollHeight)</script>")
                        .append("</body></html>")
                        .toString();
                    UtilsKt.checkNotNullParam("toString(...)", html3);
                    final byte[] bytes3 = html3.getBytes(TextCharsets.utf8);
                    UtilsKt.checkNotNullParam("getBytes(...)", bytes3);
                    return new Response("200 OK", "text/html; charset=utf-8", "", bytes3);
                }
                return new Response("404 Not Found", "text/plain; charset=utf-8", "", new byte[0]);
            }
        }
    }

    /**
     * Replaces <, >, &, double quote and single quote with entities and copies other characters
     * unchanged. For example, "a<b.log" becomes "a&lt;b.log".
     */
    private static String escapeHtml(final String text) {
        final StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c); break;
            }
        }
        return out.toString();
    }
}
