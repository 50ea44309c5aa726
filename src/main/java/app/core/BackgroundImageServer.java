/*
 * Runs a small HTTP server on port 9533 that lets a device on the same network upload a background
 * image. A GET of "/" or "/index.html" returns a built-in page where the user picks an image, sees
 * a preview and sends the raw file bytes to "/upload" with the file's type as Content-Type. The
 * upload body is queued on the main thread, and the reply is sent at once.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

public final class BackgroundImageServer extends HttpServer {
    public final VisibilityCallback callback;
    public final Handler mainHandler;

    public BackgroundImageServer(VisibilityCallback visibilityCallback) {
        super("BgImageLan", 9533);
        this.callback = visibilityCallback;
        // Bound to the main looper so the upload task runs on the UI thread, whichever thread the
        // request is handled on.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override // app.core.HttpServer
    public final Response handleRequest(String method, String path, byte[] body) {
        // Method and path are matched exactly and case-sensitively; any other combination falls
        // through to the 404 reply.
        if (method.equals("GET") && (path.equals("/") || path.equals("/index.html"))) {
            byte[] bytes = "<!DOCTYPE html>\n<html><head>\n<meta charset=\"utf-8\">\n<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n<title>BT 背景图上传</title>\n<style>\nbody{font-family:sans-serif;background:#1a1a1a;color:#fff;margin:0;padding:20px;max-width:520px;margin:auto}\nh2{color:#81C784;margin:8px 0 4px}\n.btn{display:inline-block;padding:10px 18px;border-radius:8px;background:#81C784;color:#000;text-decoration:none;font-weight:bold;border:0;font-size:15px;cursor:pointer;margin:4px 4px 4px 0}\n.btn.warn{background:#FF7043;color:#fff}\ninput[type=file]{color:#ccc;font-size:14px;padding:6px 0;display:block;margin:4px 0}\n.row{margin:10px 0}\n#status{margin-top:8px;color:#81C784;font-size:14px}\nsmall{color:#999;font-size:12px;display:block;margin:6px 0}\n.tip{background:#222;border-left:3px solid #81C784;padding:8px 10px;margin:8px 0;font-size:13px;color:#bbb;border-radius:4px}\n#preview{max-width:100%;max-height:240px;margin-top:8px;border-radius:6px;display:none}\n</style>\n</head><body>\n<h2>BT · 上传主页背景图</h2>\n<div class=\"tip\">在同一 Wi-Fi 下用手机扫码或访问此页，选择一张图片上传到 TV。建议使用 16:9 横图。</div>\n\n<div class=\"row\">\n  <input type=\"file\" id=\"fileIn\" accept=\"image/*\">\n  <small>支持 JPG / PNG / WebP 等常见图片格式</small>\n</div>\n<img id=\"preview\" alt=\"\">\n<div class=\"row\">\n  <button class=\"btn warn\" onclick=\"upload()\">上传到 TV</button>\n  <span id=\"status\"></span>\n</div>\n\n<script>\nvar fileIn=document.getElementById('fileIn');\nvar preview=document.getElementById('preview');\nfileIn.addEventListener('change',function(){\n  var f=fileIn.files[0];\n  if(!f){preview.style.display='none';return}\n  preview.src=URL.createObjectURL(f);\n  preview.style.display='block';\n});\nfunction upload(){\n  var status=document.getElementById('status');\n  var f=fileIn.files[0];\n  if(!f){status.textContent='请先选择图片';return}\n  status.textContent='上传中…';\n  var x=new XMLHttpRequest();x.open('POST','/upload',true);\n  x.setRequestHeader('Content-Type',f.type||'application/octet-stream');\n  x.onload=function(){status.textContent='已上传，TV 端会自动应用'};\n  x.onerror=function(){status.textContent='上传失败，请重试'};\n  x.send(f);\n}\n</script>\n</body></html>".getBytes(TextCharsets.utf8);
            UtilsKt.checkNotNullParam("getBytes(...)", bytes);
            return new Response("200 OK", "text/html; charset=utf-8", "", bytes);
        }
        if (method.equals("POST") && path.equals("/upload")) {
            // post only enqueues the task, so "OK" means the body was handed over, not that the
            // image was applied yet.
            this.mainHandler.post(new TaskRunner(this, body, 2));
            byte[] bytes2 = "OK".getBytes(TextCharsets.utf8);
            UtilsKt.checkNotNullParam("getBytes(...)", bytes2);
            return new Response("200 OK", "text/plain; charset=utf-8", "", bytes2);
        }
        // The 404 reply carries an empty body rather than an error page.
        return new Response("404 Not Found", "text/plain; charset=utf-8", "", new byte[0]);
    }
}
