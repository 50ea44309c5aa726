/*
 * run sets a read timeout, hands the socket to the handler for its mode, logs any exception and
 * closes the socket in every case. That makes each connection one request and one reply. Modes 1
 * and 2 share readRequest, which parses the request and already answers 400 to a malformed one.
 * They then choose a ConfigServerResponse and write it with PluginConfigServer.writeResponse.
 * route is static and uses only its arguments, so the config server's routing can be called
 * without a socket.
 */
package app.core;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers one client of a local server on its own thread. Mode 0 is the local DASH server's client
 * (LocalProxy.serveClient). Mode 1 serves the plug-in config server
 * (PluginConfigServer): its page at "/", the JSON API under "/api/" and the danmaku filter dump.
 * Mode 2 is RemoteInputServer's client: the phone page of the latest input request.
 */
public final class ClientHandler implements Runnable {
    /**
     * Owned by this handler: run closes it when the request is done, whatever happened.
     */
    public final Socket socket;
    public final int mode;

    public ClientHandler(Socket socket, int mode) {
        this.socket = socket;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            // A client that stops sending makes a blocked read fail after 10000 ms; the exception
            // is caught below, so the thread does not wait forever.
            socket.setSoTimeout(10000);
            if (this.mode == 0) {
                LocalProxy.serveClient(socket);
            } else if (this.mode == 1) {
                handlePluginConfigClient();
            } else {
                handleRemoteInputClient();
            }
        } catch (Exception e) {
            // Failures of every mode land here and are logged under the config server's tag, modes
            // 0 and 2 included.
            Log.w("PluginConfigServer", "client error", e);
        } finally {
            // Runs after early returns too, such as those after a 400, so no connection stays
            // open.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the request line, the headers and a Content-Length body of at most {@code maxBody}
     * bytes into {method, target, body}. A request line that is not "METHOD PATH VERSION" or a bad
     * Content-Length gets 400 (a JSON error for the config server) and null.
     */
    public final String[] readRequest(BufferedInputStream in, int maxBody, boolean json) throws Exception {
        String requestLine = PluginConfigServer.readLine(in);
        // With no request line, nothing is written and the caller returns.
        if (requestLine == null) {
            return null;
        }
        String[] parts = requestLine.split(" ");
        if (parts.length != 3 || !parts[2].startsWith("HTTP/") || !parts[1].startsWith("/")) {
            PluginConfigServer.writeResponse(socket, json ? new ConfigServerResponse(400, "application/json", "{\"error\":\"Bad request\"}")
                    : new ConfigServerResponse(400, "text/plain", "Bad request"));
            return null;
        }
        // Without a Content-Length header the body is empty, even if the client sends bytes after
        // the headers.
        int contentLength = 0;
        while (true) {
            String header = PluginConfigServer.readLine(in);
            // A blank line ends the headers; the end of the stream ends them as well.
            if (header == null || header.length() == 0) {
                break;
            }
            int colon = header.indexOf(':');
            // The header name is trimmed and compared ignoring case. A repeated Content-Length is
            // checked each time, and the last one wins.
            if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                try {
                    contentLength = Integer.parseInt(header.substring(colon + 1).trim());
                } catch (NumberFormatException e) {
                    // A value that does not parse, such as "abc", becomes -1 so the range check
                    // below rejects it. A value of 2000000 also fails against the config server's
                    // 1048576 limit.
                    contentLength = -1;
                }
                if (contentLength < 0 || contentLength > maxBody) {
                    PluginConfigServer.writeResponse(socket, json ? new ConfigServerResponse(400, "application/json", "{\"error\":\"Bad Content-Length\"}")
                            : new ConfigServerResponse(400, "text/plain", "Bad Content-Length"));
                    return null;
                }
            }
        }
        // The array is sized only after the range check, so at most maxBody bytes are allocated.
        byte[] bodyBytes = new byte[contentLength];
        int read = 0;
        while (read < contentLength) {
            int n = in.read(bodyBytes, read, contentLength - read);
            // If the stream ends early, the bytes read so far are kept and the short body is not
            // treated as an error.
            if (n < 0) {
                break;
            }
            read += n;
        }
        // The method is upper-cased with Locale.ROOT, so "get" matches "GET" under any default
        // locale. The target keeps its query string, and the body is decoded as UTF-8 from the
        // bytes actually read.
        return new String[] {parts[0].toUpperCase(Locale.ROOT), parts[1], new String(bodyBytes, 0, read, TextCharsets.utf8)};
    }

    /** The plug-in config server's client: its routes, and the danmaku filter dump. */
    public final void handlePluginConfigClient() throws Exception {
        // The config server accepts bodies of up to 1 MiB and reports parse errors as JSON.
        String[] request = readRequest(new BufferedInputStream(socket.getInputStream()), 1048576, true);
        if (request == null) {
            return;
        }
        String method = request[0];
        String body = request[2];
        String target = request[1];
        // Splits at the first '?': "/api/config?id=5" gives path "/api/config" and query "id=5";
        // with no '?' the query is "".
        int q = target.indexOf('?');
        String path = q >= 0 ? target.substring(0, q) : target;
        String query = q >= 0 ? target.substring(q + 1) : "";
        // Handled before route because sendLatestDump writes to the socket itself instead of
        // returning a response; route has its own "/api/danmaku/dump".
        if (method.equals("GET") && path.equals("/danmaku-dump")) {
            PluginConfigServer.sendLatestDump(socket);
            return;
        }
        PluginConfigServer.writeResponse(socket, route(method, path, query, body));
    }

    /**
     * Mode 2 (UiTask3 kind 23 starts it): the page of RemoteInputServer's latest request. GET
     * "/input" answers its form page when it has fields (getSegments), else its text page; GET
     * "/input/text" its current text. POST "/input" hands the posted message to the request on the
     * main thread (TaskRunner4 kind 4), "/input/send" also submits it, and "/input/form" hands over
     * the posted fields (UiTask3 kind 24). With no request waiting, or any other path, 404.
     */
    public final void handleRemoteInputClient() throws Exception {
        // Input pages take bodies of up to 64 KiB, with plain-text errors.
        String[] parts = readRequest(new BufferedInputStream(socket.getInputStream()), 65536, false);
        if (parts == null) {
            return;
        }
        String method = parts[0];
        String body = parts[2];
        // Only the path matters here; any query string is dropped.
        int q = parts[1].indexOf('?');
        String path = q >= 0 ? parts[1].substring(0, q) : parts[1];
        // Read once, so every branch below answers for the same request.
        PlaybackSource request = RemoteInputServer.latestRequest();
        // Stays the answer for unknown paths, for methods other than GET and POST, and when no
        // request is waiting.
        ConfigServerResponse response = new ConfigServerResponse(404, "text/plain", "Not found");
        if (request != null && method.equals("GET")) {
            if (path.equals("/") || path.equals("/input")) {
                // A null field list selects the plain text page.
                List fields = request.getSegments();
                String page = fields != null
                        ? RemoteInputServer.formPage(request.getDescription(), request.getUrl(), request.getTitle(), fields)
                        : RemoteInputServer.textPage(request.getDescription(), request.getReferer(), request.getUrl(), request.getLanguage(), request.getCoverUrl());
                response = new ConfigServerResponse(200, "text/html", page);
            } else if (path.equals("/input/text")) {
                response = new ConfigServerResponse(200, "text/plain", request.getToken());
            }
        } else if (request != null && method.equals("POST")) {
            // Parsed for every POST, including paths that then fall through to 404.
            Map form = RemoteInputServer.parseForm(body);
            if (path.equals("/input/form")) {
                // Posting only queues the work on the main thread, so "OK" is sent before the form
                // has been applied.
                RemoteInputServer.mainHandler.post(new UiTask3(24, form));
                response = new ConfigServerResponse(200, "text/plain", "OK");
            } else if (path.equals("/input") || path.equals("/input/send")) {
                String message = (String) form.get("message");
                if (message == null) {
                    // A POST without a "message" field gets 400 and changes nothing.
                    response = new ConfigServerResponse(400, "text/plain", "No message");
                } else {
                    // The flag is true only for "/input/send", which also submits the text.
                    RemoteInputServer.mainHandler.post(new TaskRunner4(message, path.equals("/input/send"), 4));
                    response = new ConfigServerResponse(200, "text/plain", "OK");
                }
            }
        }
        PluginConfigServer.writeResponse(socket, response);
    }

    public static ConfigServerResponse route(String method, String path, String query, String body) throws Exception {
        // Any path gets an empty 200 for OPTIONS, before the method and path checks below.
        if (method.equals("OPTIONS")) {
            return new ConfigServerResponse(200, "text/plain", "");
        }
        if (method.equals("GET")) {
            switch (path) {
                case "/":
                case "/index.html":
                    // Both paths serve the built-in page. Its script calls /api/plugins,
                    // /api/config and /api/plugin/enabled with JSON bodies.
                    return new ConfigServerResponse(200, "text/html", PAGE);
                case "/api/plugins":
                    return PluginConfigServer.listPlugins();
                case "/api/config":
                    return PluginConfigServer.getPluginConfig(query);
                case "/api/cdn/stats":
                    return PluginConfigServer.getCustomCdnStats();
                case "/api/danmaku/dump":
                    return PluginConfigServer.getLatestDump();
                default:
                    break;
            }
        } else if (method.equals("POST")) {
            switch (path) {
                case "/api/config":
                    // The raw body is passed on; parsing it and rejecting bad JSON is left to
                    // PluginConfigServer.
                    return PluginConfigServer.saveConfig(body);
                case "/api/plugin/enabled":
                    return PluginConfigServer.setPluginEnabled(body);
                case "/api/blana/add":
                    return PluginConfigServer.addBlanaEntry(body);
                case "/api/blana/delete":
                    return PluginConfigServer.deleteBlanaEntry(body);
                case "/api/blana/enabled":
                    return PluginConfigServer.setBlanaEnabled(body);
                case "/api/blana/move":
                    return PluginConfigServer.setBlanaDirection(body);
                case "/api/region/add":
                    return PluginConfigServer.addRegionEntry(body);
                case "/api/region/delete":
                    return PluginConfigServer.deleteRegionEntry(body);
                case "/api/region/enabled":
                    return PluginConfigServer.setRegionEnabled(body);
                case "/api/region/move":
                    return PluginConfigServer.setRegionDirection(body);
                case "/api/region/rename":
                    return PluginConfigServer.renameRegionEntry(body);
                case "/api/danmaku/dump/clear":
                    return PluginConfigServer.clearDanmakuFilterDumps();
                default:
                    break;
            }
        } else {
            // Methods other than GET, POST and OPTIONS get 405 even on a known path, for example
            // PUT /api/config.
            return new ConfigServerResponse(405, "application/json", "{\"error\":\"Method not allowed\"}");
        }
        // Known methods with an unmatched path, for example GET /api/unknown, end here.
        return new ConfigServerResponse(404, "application/json", "{\"error\":\"Not found\"}");
    }

    /**
     * The page a phone opens: lists the plug-ins with an enable switch and lets each plug-in's
     * JSON config be read, edited and saved through the API above.
     */
    public static final String PAGE = "<!DOCTYPE html>\n<html><head>\n<meta charset=\"utf-8\">\n"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n<title>BT Plugins</title>\n"
            + "<style>\nbody{font-family:sans-serif;background:#1a1a1a;color:#fff;margin:0;padding:20px;max-width:720px;margin:auto}\n"
            + "h2{color:#81C784}.p{background:#222;border-radius:8px;padding:12px;margin:10px 0}\n"
            + "textarea{width:100%;height:220px;background:#333;color:#fff;border:1px solid #666;border-radius:6px;font-family:monospace}\n"
            + "button{padding:8px 18px;border:0;border-radius:6px;background:#81C784;color:#000;font-weight:bold;margin:6px 6px 0 0}\n"
            + "small{color:#999}#status{color:#81C784}\n</style>\n</head><body>\n<h2>BT Plugins</h2><div id=\"status\"></div><div id=\"list\"></div>\n"
            + "<script>\nfunction st(t){document.getElementById('status').textContent=t}\n"
            + "function req(m,u,b,cb){var x=new XMLHttpRequest();x.open(m,u,true);x.setRequestHeader('Content-Type','application/json');"
            + "x.onload=function(){var r;try{r=JSON.parse(x.responseText)}catch(e){r={}}if(x.status!=200){st(r.error||('HTTP '+x.status));return}cb&&cb(r)};x.send(b?JSON.stringify(b):null)}\n"
            + "function load(){req('GET','/api/plugins',null,function(ps){var l=document.getElementById('list');l.innerHTML='';ps.forEach(function(p){\n"
            + "var d=document.createElement('div');d.className='p';d.innerHTML='<b></b> <small></small><br><label><input type=checkbox> enabled</label><br>'"
            + "+'<textarea></textarea><br><button>Load</button><button>Save</button>';\n"
            + "d.querySelector('b').textContent=p.name;d.querySelector('small').textContent='v'+p.version+' \\u2014 '+p.description;\n"
            + "var c=d.querySelector('input'),t=d.querySelector('textarea'),bs=d.querySelectorAll('button');c.checked=p.enabled;\n"
            + "c.onchange=function(){req('POST','/api/plugin/enabled',{id:p.id,enabled:c.checked},function(){st('saved')})};\n"
            + "bs[0].onclick=function(){req('GET','/api/config?id='+p.id,null,function(r){t.value=JSON.stringify(r,null,2)})};\n"
            + "bs[1].onclick=function(){var cfg;try{cfg=JSON.parse(t.value)}catch(e){st('invalid JSON');return}req('POST','/api/config',{id:p.id,config:cfg},function(){st('saved')})};\n"
            + "l.appendChild(d);bs[0].onclick()})})}\nload()\n</script>\n</body></html>";
}
