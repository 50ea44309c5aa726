/*
 * HTTP handler named BackupLan on port 9532. handleRequest matches the method and path and returns
 * a Response built from a status line, a content type, raw extra header text and a body. Export
 * bytes come from invoking store during the request. Uploaded bytes are passed on by posting a
 * TaskRunner to the main looper, so the HTTP reply is sent before the import runs. Any request
 * that matches no route gets an empty 404.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

/** 局域网备份服务：GET / 提供内置网页，GET /export.zip 下载备份，
 *  POST /import-zip 接收上传的备份并交给主线程处理 */
public final class BackupServer extends HttpServer {
    /**
     * Invoked with no argument; its result is cast to byte[] and sent as the ZIP body, so it must
     * return a byte array.
     */
    public final ItemSource store;
    public final ValueTransform exporter;
    /**
     * Bound to the main looper so that upload handling runs on the UI thread instead of the thread
     * that serves requests.
     */
    public final Handler mainHandler;

    public BackupServer(ItemSource store, ValueTransform exporter) {
        super("BackupLan", 9532);
        this.store = store;
        this.exporter = exporter;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final Response handleRequest(String method, String path, byte[] bodyBytes) {
        // Both / and /index.html serve the same embedded page. Its script checks the .zip
        // extension and then posts the raw file to /import-zip with Content-Type application/zip.
        if (method.equals("GET") && (path.equals("/") || path.equals("/index.html"))) {
            String html = "<!DOCTYPE html>\n"
                    + "<html><head>\n"
                    + "<meta charset=\"utf-8\">\n"
                    + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n"
                    + "<title>BT Backup</title>\n"
                    + "<style>\n"
                    + "body{font-family:sans-serif;background:#1a1a1a;color:#fff;margin:0;padding:20px;max-width:640px;margin:auto}\n"
                    + "h2{color:#81C784;margin:8px 0 4px}\n"
                    + "h3{color:#bbb;margin:18px 0 8px;font-size:15px;font-weight:normal;border-bottom:1px solid #333;padding-bottom:6px}\n"
                    + ".btn{display:inline-block;padding:10px 18px;border-radius:8px;background:#81C784;color:#000;text-decoration:none;font-weight:bold;border:0;font-size:15px;cursor:pointer;margin:4px 4px 4px 0}\n"
                    + ".btn.warn{background:#FF7043;color:#fff}\n"
                    + "input[type=file]{color:#ccc;font-size:14px;padding:6px 0;display:block;margin:4px 0}\n"
                    + ".row{margin:10px 0}\n"
                    + "#status{margin-top:8px;color:#81C784;font-size:14px}\n"
                    + "small{color:#999;font-size:12px;display:block;margin:6px 0}\n"
                    + ".tip{background:#222;border-left:3px solid #81C784;padding:8px 10px;margin:8px 0;font-size:13px;color:#bbb;border-radius:4px}\n"
                    + "</style>\n"
                    + "</head><body>\n"
                    + "<h2>BT Backup · 设置备份</h2>\n"
                    + "\n"
                    + "<h3>下载 / Download</h3>\n"
                    + "<div class=\"row\">\n"
                    + "  <a class=\"btn\" href=\"/export.zip\" download=\"bt-backup.zip\">下载备份 ZIP</a>\n"
                    + "</div>\n"
                    + "<div class=\"tip\">备份内容由 TV 端选择 — 仅本次会话有效。</div>\n"
                    + "\n"
                    + "<h3>上传 / Upload</h3>\n"
                    + "<div class=\"row\">\n"
                    + "  <input type=\"file\" id=\"fileIn\" accept=\".zip,application/zip\">\n"
                    + "  <small>选择之前导出的 .zip 备份；上传后到 TV 端选择要恢复的范围</small>\n"
                    + "</div>\n"
                    + "<div class=\"row\">\n"
                    + "  <button class=\"btn warn\" onclick=\"upload()\">上传到 TV</button>\n"
                    + "  <span id=\"status\"></span>\n"
                    + "</div>\n"
                    + "\n"
                    + "<script>\n"
                    + "function upload(){\n"
                    + "  var status=document.getElementById('status');\n"
                    + "  var f=document.getElementById('fileIn').files[0];\n"
                    + "  if(!f){status.textContent='请先选择文件';return}\n"
                    + "  if(!f.name.toLowerCase().endsWith('.zip')){status.textContent='请选择 .zip 文件';return}\n"
                    + "  status.textContent='上传中…';\n"
                    + "  var x=new XMLHttpRequest();x.open('POST','/import-zip',true);\n"
                    + "  x.setRequestHeader('Content-Type','application/zip');\n"
                    + "  x.onload=function(){status.textContent='已上传，请在 TV 端选择要恢复的内容'};\n"
                    + "  x.onerror=function(){status.textContent='上传失败，请重试'};\n"
                    + "  x.send(f);\n"
                    + "}\n"
                    + "</script>\n"
                    + "</body></html>";
            // Encoded as UTF-8 to match the charset declared in the content type, because the page
            // contains non-ASCII text.
            byte[] body = html.getBytes(TextCharsets.utf8);
            return new Response("200 OK", "text/html; charset=utf-8", "", body);
        }
        // Matched by prefix rather than equality, so a path that carries extra characters after
        // /export.zip still reaches the export.
        if (method.equals("GET") && StringUtils3.startsWith(path, "/export.zip", false)) {
            // The archive is built synchronously inside the request, so the response waits until
            // the whole byte array exists.
            byte[] zipBytes = (byte[]) this.store.invoke();
            // The third Response argument is raw header text, with each header line ending in
            // CRLF; here it sets the download file name.
            return new Response("200 OK", "application/zip",
                    "Content-Disposition: attachment; filename=\"bt-backup.zip\"\r\n", zipBytes);
        }
        if (method.equals("POST") && path.equals("/import-zip")) {
            // The body is not inspected here. TaskRunner, built with mode 3, receives this server
            // and the bytes and runs later on the main thread.
            TaskRunner runnable = new TaskRunner(this, bodyBytes, 3);
            this.mainHandler.post(runnable);
            // OK is returned as soon as the task is queued, so it confirms receipt only and not a
            // successful restore.
            byte[] okBody = "OK".getBytes(TextCharsets.utf8);
            return new Response("200 OK", "text/plain; charset=utf-8", "", okBody);
        }
        // Any other method or path falls through to here, including a POST to / or a GET of
        // /import-zip, and gets an empty body.
        return new Response("404 Not Found", "text/plain; charset=utf-8", "", new byte[0]);
    }
}
