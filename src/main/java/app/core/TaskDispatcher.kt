/*
 * Runs one of many small jobs chosen by a kind number, so a single Runnable class can be posted to
 * handlers, views or threads for all of them. Each instance carries two untyped arguments, and
 * run() casts them to the types that kind expects; a wrong pairing fails with ClassCastException
 * at the first cast. Kind 5 is an accept loop that starts a new thread running kind 6 for each
 * client, and together they serve a small HTTP page for typing comment replies on a phone. Kinds
 * 7, 12 and 15 do blocking work on the calling thread and hand results to the main thread, while
 * kinds 8, 9 and 18 call private media3 methods through runLibraryStep. Any kind number without
 * its own branch falls into the last branch, which treats arg1 as a VideoDetailActivity.
 */
package app.core

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.media3.extractor.SeekMap
import androidx.media3.ui.PlayerView
import com.elvetix.bt.NativeMainActivity
import com.elvetix.bt.NativePlayerActivity
import com.elvetix.bt.R
import com.elvetix.bt.UpSpaceActivity
import com.elvetix.bt.VideoDetailActivity
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import org.json.JSONObject

/**
 * Holds the two arguments and the kind; the object keeps no other state, so everything a job reads
 * or changes lives in what arg1 and arg2 point to.
 */
class TaskDispatcher(

    val arg1: Any?,
    val arg2: Any?,
    val task_type: Int,

    ): Runnable {

    /**
     * Picks the branch by task_type; each branch returns normally on its own, and kinds 6, 11, 12
     * and 28 can also leave early.
     */
    override fun run() {
        when (task_type){
        0 -> {
                val localSetFlag = arg1 as Flag
                val localOnInitListener = arg2 as ValueTransform
                // One-shot guard: the first run with a given Flag sets it and calls the listener
                // with Category.compactMode, and any later run sharing that Flag does nothing.
                if (!localSetFlag.value) {
                    localSetFlag.value = true
                    localOnInitListener.invoke(Category.compactMode)
                }
            }


            1 -> {
                val localSetRunnable = arg1 as FrameLayout
                val localCommentPanel = arg2 as View
                // Takes the comment panel out of its container once the posted removal comes due.
                localSetRunnable.removeView(localCommentPanel)
            }


            2 -> {
                val localPlaylistRunnable = arg1 as NativePlayerActivity
                val localIconCandidate = arg2 as DispatchTask2
                // The failure toast comes first, and the callback still runs afterwards, so the
                // caller's follow-up step happens even when the screenshot failed.
                ScreenshotSaver.showToast(localPlaylistRunnable, localPlaylistRunnable.getString(R.string.player_screenshot_failed))
                localIconCandidate.invoke()
            }




            3 -> {
                val localIsDeleted = arg1 as CommentPanel
                val localFeedHeader = arg2 as View
                // With no scroll view, both scrollY and visibleHeight read as 0, and every scroll
                // call below is skipped by its own null check.
                val scrollY = if (localIsDeleted.scrollView != null) localIsDeleted.scrollView!!.scrollY else 0
                val visibleHeight = if (localIsDeleted.scrollView != null) localIsDeleted.scrollView!!.height else 0
                val itemTop = localFeedHeader.top
                val itemBottom = localFeedHeader.bottom
                val itemHeight = itemBottom - itemTop
                // If item is taller than visible area, align its top
                val shouldScrollToTop = itemHeight > visibleHeight
                // An item taller than the viewport can't fit, so its top is placed 24dp below the
                // viewport top, clamped at 0; e.g. with toPx(24)=48 and itemTop=30 the target of
                // -18 becomes 0.
                if (shouldScrollToTop) {
                    if (localIsDeleted.scrollView != null) {
                        val target = itemTop - localIsDeleted.toPx(24)
                        localIsDeleted.scrollView!!.smoothScrollTo(0, if (target < 0) 0 else target)
                    }
                } else if (itemTop < scrollY + localIsDeleted.toPx(24)) {
                    if (localIsDeleted.scrollView != null) {
                        val target = itemTop - localIsDeleted.toPx(24)
                        localIsDeleted.scrollView!!.smoothScrollTo(0, if (target < 0) 0 else target)
                    }
                } else if (itemBottom > scrollY + visibleHeight - localIsDeleted.toPx(24)) {
                    if (localIsDeleted.scrollView != null) {
                        localIsDeleted.scrollView!!.smoothScrollTo(
                            0,
                            itemBottom - visibleHeight + localIsDeleted.toPx(24)
                        )
                    }
                }
            }


            4 -> {
                val localItem = arg1 as CommentItem
                val localPanel = arg2 as CommentPanel
                // The item's source callback is optional; the selection is refreshed either way so
                // the highlight matches the panel's current state.
                if (localItem.source != null) {
                    localItem.source!!.invoke()
                }
                localPanel.refreshSelection()
            }
            5 -> {
                val localPanel = arg1 as CommentPanel
                val localServerSocket = arg2 as ServerSocket
                try {
                    // The flag is rechecked after every accept, so clearing qrServerRunning stops
                    // the loop once the next accept returns or throws.
                    while (localPanel.qrServerRunning) {
                        try {
                            // accept() blocks; each client gets its own thread running kind 6, so
                            // a slow client cannot hold up the next connection.
                            val localClientSocket = localServerSocket.accept()
                            Thread(
                                TaskDispatcher(
                                    
                                    arg1 = localClientSocket, arg2 = localPanel, task_type = 6
                                ),
                                "QrReplyClient"
                            ).start()
                        } catch (e: Exception) {
                            // An accept failure after the server was stopped ends the loop; while
                            // it is still running, the error is dropped and accepting continues.
                            if (!localPanel.qrServerRunning) break
                        }
                    }
                } catch (e: Exception) {
                    // Only an exception escaping the inner handling lands here, and it ends the
                    // loop.
                    Log.e("PlayerSidePanel", "QR server error", e)
                }
            }

            6 -> {
                val localClientSocket = arg1 as Socket
                val localPanel = arg2 as CommentPanel
                try {
                    // A 10-second read timeout makes a silent client throw instead of holding this
                    // thread forever; the outer catch then closes the socket.
                    localClientSocket.soTimeout = 10000
                    val reader = BufferedReader(InputStreamReader(localClientSocket.inputStream))
                    // A null first line means the peer closed without sending a request, so the
                    // socket is closed and this run ends.
                    val firstLine = reader.readLine() ?: run { localClientSocket.close(); return }
                    // The request line splits on spaces, e.g. "GET /reply?t=abc HTTP/1.1" gives
                    // method GET and target "/reply?t=abc"; missing parts become empty strings.
                    val parts = firstLine.split(" ")
                    val method = parts.getOrNull(0) ?: ""
                    // Only a request carrying the panel's token (?t=, from the page's address) is served; others get the 404.
                    val target = parts.getOrNull(1) ?: ""
                    // The query must contain the exact field t=<qrToken> among its &-separated
                    // parts; e.g. "/reply?x=1&t=abc" with token abc gives path "/reply", and a
                    // wrong or missing token gives "".
                    val path = if (target.substringAfter('?', "").split("&").contains("t=" + localPanel.qrToken)) target.substringBefore('?') else ""

                    // Read headers to get Content-Length
                    var contentLength = 0
                    // Reads header lines up to the blank line that ends them, or to end of stream,
                    // keeping only Content-Length; its name matches without regard to case, and a
                    // value that isn't a number becomes 0.
                    while (true) {
                        val line = reader.readLine() ?: break
                        if (line.isEmpty()) break
                        if (line.startsWith("Content-Length:", true)) {
                            contentLength = line.substringAfter(":").trim().toIntOrNull() ?: 0
                        }
                    }

                    // The writer auto-flushes only on println, so every print below is followed by
                    // an explicit flush.
                    val writer = PrintWriter(localClientSocket.getOutputStream(), true)

                    // This exact path is tested before the "/reply" prefix branch, which would
                    // otherwise catch it too; it returns the panel's cached text so the page can
                    // prefill the box.
                    if (method.equals("GET") && path.equals("/reply/text")) {
                        // Content-Length counts UTF-8 bytes, not characters, so the text is
                        // encoded first; a character taking three bytes counts as 3.
                        val textBytes = localPanel.cachedText.toByteArray(Charsets.UTF_8)
                        writer.print("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: ${textBytes.size}\r\nAccess-Control-Allow-Origin: *\r\nConnection: close\r\n\r\n")
                        // The header goes out through the writer and is flushed before the raw
                        // body bytes are written to the same socket stream, so they can't arrive
                        // out of order.
                        writer.flush()
                        localClientSocket.getOutputStream().write(textBytes)
                        localClientSocket.getOutputStream().flush()
                    } else if (method.equals("GET") && path.startsWith("/reply")) {
                        // The page first fetches /reply/text to prefill the box, and its two
                        // buttons POST message=<encoded text> to /reply or /reply/send; every
                        // request appends location.search, so the token travels with it and passes
                        // the path check.
                        val html = """
            <!DOCTYPE html>
            <html><head>
            <meta charset="utf-8">
            <meta name="viewport" content="width=device-width,initial-scale=1">
            <title>回复评论</title>
            <style>
            body{font-family:sans-serif;background:#1a1a1a;color:#fff;margin:0;padding:20px;display:flex;flex-direction:column;align-items:center;justify-content:center;min-height:90vh}
            textarea{width:90%;max-width:400px;height:120px;font-size:16px;padding:12px;border-radius:8px;border:2px solid #666;background:#333;color:#fff;resize:vertical}
            textarea:focus{border-color:#81C784;outline:none}
            button{margin-top:16px;padding:12px 40px;font-size:18px;border:none;border-radius:8px;background:#81C784;color:#000;font-weight:bold;cursor:pointer}
            button:active{opacity:0.8}
            #status{margin-top:12px;color:#81C784}
            </style>
            </head><body>
            <h2>回复评论</h2>
            <textarea id="msg" autofocus placeholder="输入回复内容…"></textarea>
            <div style="display:flex;gap:12px;margin-top:16px">
            <button onclick="toTV()">投送到TV</button>
            <button onclick="send()" style="background:#FF7043">直接发送</button>
            </div>
            <div id="status"></div>
            <script>
            (function(){var x=new XMLHttpRequest();x.open('GET','/reply/text'+location.search,true);x.onload=function(){if(x.responseText){document.getElementById('msg').value=x.responseText}};x.send()})();
            function toTV(){
            var m=document.getElementById('msg').value.trim();
            if(!m){document.getElementById('status').textContent='请输入内容';return}
            document.getElementById('status').textContent='投送中…';
            var x=new XMLHttpRequest();
            x.open('POST','/reply'+location.search,true);
            x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');
            x.onload=function(){document.getElementById('status').textContent='已投送到TV输入框'};
            x.send('message='+encodeURIComponent(m))
            }
            function send(){
            var m=document.getElementById('msg').value.trim();
            if(!m){document.getElementById('status').textContent='请输入内容';return}
            document.getElementById('status').textContent='发送中…';
            var x=new XMLHttpRequest();
            x.open('POST','/reply/send'+location.search,true);
            x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');
            x.onload=function(){document.getElementById('status').textContent='回复已发送';document.getElementById('msg').value='';document.getElementById('msg').focus()};
            x.send('message='+encodeURIComponent(m))
            }
            </script>
            </body></html>""".trimIndent()
                        val htmlBytes = html.toByteArray(Charsets.UTF_8)
                        writer.print("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: ${htmlBytes.size}\r\nConnection: close\r\n\r\n")
                        writer.flush()
                        localClientSocket.getOutputStream().write(htmlBytes)
                        localClientSocket.getOutputStream().flush()
                    } else if (method.equals("POST") && path.startsWith("/reply")) {
                        // The body is read from the same reader, because it may already have
                        // buffered body bytes while reading headers; the loop stops early if the
                        // stream ends, leaving a shorter body.
                        val body = if (contentLength > 0) {
                            // The buffer counts chars while Content-Length counts bytes; the page
                            // percent-encodes the message, so the body is ASCII and the two counts
                            // match.
                            val buf = CharArray(contentLength)
                            var total = 0
                            while (total < contentLength) {
                                val n = reader.read(buf, total, contentLength - total)
                                if (n < 0) break
                                total += n
                            }
                            String(buf, 0, total)
                        } else ""
                        // Takes the first message= field and URL-decodes it, e.g.
                        // "message=hi%20there" gives "hi there"; a body without that field gives
                        // "".
                        val msg = body.split("&")
                            .firstOrNull { it.startsWith("message=") }
                            ?.substringAfter("message=")
                            ?.let { URLDecoder.decode(it, "UTF-8") }
                            ?: ""
                        // Only the exact path /reply/send also submits the reply; any other
                        // /reply… POST only puts the text into the TV input.
                        val send = path.equals("/reply/send")
                        if (msg.isNotEmpty()) {
                            // The insert is posted to the main thread because this socket thread
                            // must not touch views; an empty message changes nothing.
                            CommentPanel.mainHandler().post { localPanel.insertTextToInput(msg, send) }
                        }
                        // Both possible replies are ASCII, so reply.length equals the byte count
                        // sent as Content-Length.
                        val reply = if (msg.isNotEmpty()) "OK" else "Empty"
                        writer.print("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: ${reply.length}\r\nConnection: close\r\n\r\n$reply")
                        writer.flush()
                    } else {
                        // Wrong method, wrong path or a failed token check all end here with an
                        // empty 404.
                        writer.print("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                        writer.flush()
                    }
                    // Every response declares Connection: close, so the socket is closed after one
                    // request; on any exception the catch closes it and ignores a second failure.
                    localClientSocket.close()
                } catch (_: Exception) {
                    try { localClientSocket.close() } catch (_: Exception) {}
                }
            }

            7 -> {
                val localException = arg1 as CommentPanel
                val localResponseText = arg2 as String
                // Posts the text as a reply on the panel's oid; this call blocks the current
                // thread, and only its result is passed back through the main handler.
                val comment = BilibiliApi.replyComment(
                    1,
                    localException.oid,
                    0L,
                    0L,
                    localResponseText
                )
                // handleCommentResult runs on the main thread, where it can update the panel's
                // views.
                CommentPanel.mainHandler().post { localException.handleCommentResult(comment) }
            }

            8 -> {
                val localVideoProgressAdapter = arg1 as PlayerView
                val localHeaders = arg2 as Bitmap
                // PlayerView's own image-output step (private in media3; "a" was its accessor).
                runLibraryStep(localVideoProgressAdapter, PlayerView::class.java, "lambda\$onImageAvailable\$1", Bitmap::class.java, localHeaders)
            }


            9 -> {
                // The progressive period's seek-map step (ProgressiveMediaPeriod.setSeekMap, private
                // in media3): keeps the map (an unseekable one when the stream has ICY headers),
                // takes its duration and reports the source info once prepared.
                val localName = arg1 as Any
                val localPlaceholder = arg2 as SeekMap
                runLibraryStep(localName, localName.javaClass, "setSeekMap", SeekMap::class.java, localPlaceholder)
            }


            10 -> {
                // The JSON may be null, and fillTrendingWords receives it as it is.
                val localError = arg1 as JSONObject?
                val localTitleContainer = arg2 as BlurContainer
                BlurContainer.fillTrendingWords(localError, localTitleContainer)
            }


            11 -> {
                val localSetRunnable = arg1 as LinearLayout
                val localRollingContainer = arg2 as BlurContainer
                val localDensity = localRollingContainer.density
                // A row that has no parent View, for instance one not yet attached, can't be
                // measured, so the job stops.
                val sheetContainer = localSetRunnable.getParent() as? View ?: return
                // Compute available height from the parent and divide equally across rows.
                val gap = (3 * localDensity).toInt()
                // Rows are counted at six keys each with integer division, so 36 keys give 6 rows.
                val rows = localRollingContainer.qwertyKeys.size / 6
                val sheetTop = localSetRunnable.top
                // Total height of all children except the excluded view
                var otherHeight = 0
                for (ci in 0 until localSetRunnable.childCount) {
                    val child = localSetRunnable.getChildAt(ci)
                    if (child !== localRollingContainer.keyboardContainer) otherHeight += child.height
                }
                // Space left for the keyboard is the parent's height minus the row's top and the
                // heights of all other children; e.g. 1000-100-300 = 600.
                val availH = sheetContainer.height - sheetTop - otherHeight
                // Each row gets equal height, minus gap between rows
                val perRow = availH / rows - gap * 2
                // Shrink cells only when a row falls below the minimum height, never below the floor
                var minCell = (36 * localDensity).toInt()
                var floorCell = (20 * localDensity).toInt()
                // At density 2 the minimum is 72px and the floor 40px; 88 leaves the keys as they
                // are, 58 shrinks every key to 58, and 30 is raised to 40.
                if (perRow < minCell) {
                    minCell = if (perRow >= floorCell) perRow else floorCell
                    for (view in localRollingContainer.qwertyKeys) {
                        val lp = view.layoutParams
                        lp.height = minCell
                        view.layoutParams = lp
                    }
                    val param1 = localSetRunnable.layoutParams as LinearLayout.LayoutParams
                    // The row's width follows the new cell size so keys stay square-ish: six cells
                    // plus their gaps, e.g. (58+12)*6 = 420px.
                    param1.width = (minCell + gap * 2) * 6
                    localSetRunnable.layoutParams = param1
                }
                // The full-keyboard key shrinks with them: its English label is wider than the key.
                localSetRunnable.post { (localRollingContainer.qwertyKeys + localRollingContainer.fullButton).forEach { BlurContainer.autoSizeText(it) } }
            }


            12 -> {
                val shortUrl = arg1 as Closer
                val container = arg2 as BlurContainer
                // The cast means arg1 must be a PlayerHandle as well as a Closer; the short link
                // is resolved on this thread, and if it resolves to nothing no search starts.
                val resolved = LinkParser.resolveShortLink((shortUrl as PlayerHandle).rawLink) ?: return
                // The search touches the UI, so it is posted to the container's main handler.
                container.mainHandler.post { container.performSearch(resolved) }
                return
            }


            13 -> {
                arg1 as SettingsPanel2
                arg2 as View
                // Removes the given child from the settings panel's content layout.
                arg1.contentLayout.removeView(arg2)
            }

            14 -> {
                arg1 as OverlayDismisser
                arg2 as LinearLayout
                // Focus goes to the row only while the overlay still shows, so a late post can't
                // take focus after it was dismissed.
                if (arg1.isShowing) arg2.requestFocus()
            }
            
            
            15 -> {
                arg1 as SettingsPanel2
                arg2 as TextView
                // Sizes the image disk cache by summing the lengths of all files under this
                // directory; a missing directory counts as 0.
                val cacheDir = File(arg1.context.cacheDir, "image_manager_disk_cache")
                var size = 0L
                if(cacheDir.exists()){
                    cacheDir.walkTopDown().filter { it.isFile }.forEach {
                        size += it.length()
                    }
                }
                // Thresholds are strict: 3,500,000 bytes gives "3.3MB", 2048 gives "2.0KB", and
                // exactly 1024 gives "1024B".
                val sizeText = when {
                size > 1024 * 1024 -> "%.1fMB".format(size / (1024.0 * 1024.0))
                size > 1024 -> "%.1fKB".format(size / 1024.0)
                else -> "${size}B"
            }
            // The text is stored on the panel on this thread; the label updates only when the
            // context is an Activity, via runOnUiThread.
            arg1.cacheSize = sizeText
            (arg1.context as? Activity)?.runOnUiThread {
                arg2.text = sizeText
            }
            }
            
            16 -> {
                val result = arg1 as CheckResult
                val localError = arg2 as SettingsPanel2
                val error = result.error
                val info = result.info
                val panel = localError
                when {
                    // An error wins over everything else, then an available update, and only
                    // otherwise the "up to date" toast.
                    error != null -> {
                        Toast.makeText(localError.context, error, Toast.LENGTH_LONG).show()
                    }
                    result.hasUpdate -> {
                        Toast.makeText(
                            localError.context,
                            localError.context.getString(R.string.settings_about_new_version, if (info != null) info.version else "?"),
                            Toast.LENGTH_LONG
                        ).show()
                        // Set only in the update branch, before the dialog is built.
                        localError.decoderStatus = true
                        val density = localError.density
                        val activity = localError.context as? Activity
                        if (activity != null) {
                            // Without release info or with a blank version there is no dialog,
                            // only a "no pending" toast; without an Activity not even that.
                            if (info != null && !info.version.isBlank()) {
                                val version = info.version
                                val changelog = info.changelog.trim().ifEmpty { localError.context.getString(R.string.settings_about_no_changelog) }
                                // Captured before the overlay exists, so focus can return here
                                // when the dialog closes.
                                val panelReturnFocus = localError.findFocus()
                                // Holds the shown overlay so the button handlers can dismiss it
                                var overlay: OverlayDismisser? = null
                                // The width is 560dp, capped at screen width minus 48dp and never
                                // below 320dp; at density 2 a 1280px screen gives 1120px and an
                                // 800px screen gives 704px.
                                val dialogW = (560 * density).toInt().coerceAtMost(
                                    localError.resources.displayMetrics.widthPixels - (48 * density).toInt()
                                ).coerceAtLeast((320 * density).toInt())
                                val card = android.widget.LinearLayout(localError.context).apply {
                                    orientation = android.widget.LinearLayout.VERTICAL
                                    isClickable = true
                                    background = android.graphics.drawable.GradientDrawable().apply {
                                        DrawableUtils.fillRounded(this, if (AppPrefs.isLightTheme()) 0xFFFFFFFF.toInt() else 0xFF1F1F1F.toInt(), density, 12f)
                                    }
                                    val p = (24 * density).toInt()
                                    setPadding(p, p, p, p)
                                }
                                android.widget.TextView(localError.context).apply {
                                    text = context.getString(R.string.settings_about_update_title, version)
                                    setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
                                    setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, (20.0 * AppPrefs.appFontScale()).toFloat())
                                    typeface = android.graphics.Typeface.DEFAULT_BOLD
                                    setPadding(0, 0, 0, (12 * density).toInt())
                                }.also { card.addView(it) }
                                // The changelog area may take the screen height minus 200dp, but
                                // no less than 200dp.
                                val contentH = (localError.resources.displayMetrics.heightPixels - (200 * density).toInt()).coerceAtLeast((200 * density).toInt())
                                val scroll = ScrollableContainer(contentH, localError.context, 5).apply {
                                    // The scroll area takes no focus, so the remote reaches only
                                    // the two buttons; their key listeners scroll it instead.
                                    isFocusable = false
                                    isVerticalScrollBarEnabled = true
                                    overScrollMode = View.OVER_SCROLL_NEVER
                                }
                                android.widget.TextView(localError.context).apply {
                                    text = changelog
                                    setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
                                    setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, (18.0 * AppPrefs.appFontScale()).toFloat())
                                }.also { scroll.addView(it) }
                                card.addView(scroll, android.widget.LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = (20 * density).toInt() })
                                val buttonRow = android.widget.LinearLayout(localError.context).apply {
                                    orientation = android.widget.LinearLayout.HORIZONTAL
                                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                                }
                                val cancelBtn = android.widget.TextView(localError.context)
                                val downloadBtn = android.widget.TextView(localError.context)
                                // Builds the ValueHolder when clicked, so it holds the overlay
                                // shown at that time.
                                val downloadAction = {
                                    ActionTask(ValueHolder().apply { value = overlay }, localError, info, 10).invoke()
                                }
                                cancelBtn.apply {
                                    setText(R.string.common_cancel)
                                    setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                                    setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, (18.0 * AppPrefs.appFontScale()).toFloat())
                                    gravity = Gravity.CENTER
                                    setPadding((12 * density).toInt(), (8 * density).toInt(), (12 * density).toInt(), (8 * density).toInt())
                                    ViewUtils.markFocusable(this)
                                    background = GradientDrawable().apply { cornerRadius = 8f * density; setColor(0) }
                                    onFocusChangeListener = FocusStyleListener2(18, this)
                                    // Dismisses the shown overlay; before it is assigned the
                                    // safe-call does nothing.
                                    setOnClickListener {
                                        overlay?.dismiss(true)
                                    }
                                    // Up and down on the button scroll the changelog by 80dp and
                                    // consume the key; every other key returns false and keeps its
                                    // normal handling.
                                    setOnKeyListener { v, keyCode, event ->
                                        if (event.action == KeyEvent.ACTION_DOWN) {
                                            when (keyCode) {
                                                KeyEvent.KEYCODE_DPAD_UP -> {
                                                    scroll.smoothScrollBy(0, -(80 * density).toInt())
                                                    return@setOnKeyListener true
                                                }
                                                KeyEvent.KEYCODE_DPAD_DOWN -> {
                                                    scroll.smoothScrollBy(0, (80 * density).toInt())
                                                    return@setOnKeyListener true
                                                }
                                            }
                                        }
                                        false
                                    }
                                }
                                downloadBtn.apply {
                                    text = context.getString(R.string.settings_about_download)
                                    setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                                    setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, (18.0 * AppPrefs.appFontScale()).toFloat())
                                    gravity = Gravity.CENTER
                                    setPadding((12 * density).toInt(), (8 * density).toInt(), (12 * density).toInt(), (8 * density).toInt())
                                    ViewUtils.markFocusable(this)
                                    background = GradientDrawable().apply { cornerRadius = 8f * density; setColor(0) }
                                    onFocusChangeListener = FocusStyleListener2(19, this)
                                    setOnClickListener {
                                        downloadAction()
                                    }
                                    // Same scrolling keys as the cancel button, so the changelog
                                    // can be read with focus on either button.
                                    setOnKeyListener { _, keyCode, event ->
                                        if (event.action == KeyEvent.ACTION_DOWN) {
                                            when (keyCode) {
                                                KeyEvent.KEYCODE_DPAD_UP -> {
                                                    scroll.smoothScrollBy(0, -(80 * density).toInt())
                                                    return@setOnKeyListener true
                                                }
                                                KeyEvent.KEYCODE_DPAD_DOWN -> {
                                                    scroll.smoothScrollBy(0, (80 * density).toInt())
                                                    return@setOnKeyListener true
                                                }
                                            }
                                        }
                                        false
                                    }
                                }
                                buttonRow.addView(cancelBtn)
                                buttonRow.addView(downloadBtn, android.widget.LinearLayout.LayoutParams(-2, -2).apply { leftMargin = (10 * density).toInt() })
                                card.addView(buttonRow, android.widget.LinearLayout.LayoutParams(-1, -2))
                                val shown = MediaHelper2.showOverlay(
                                    activity,
                                    card,
                                    android.widget.FrameLayout.LayoutParams(dialogW, -2, Gravity.CENTER).apply {
                                        val margin = (16 * density).toInt()
                                        topMargin = margin
                                        bottomMargin = margin
                                    },
                                    0f,
                                    false,
                                    panelReturnFocus,
                                    {
                                        localError.popup = null
                                    },
                                    null,
                                    312
                                )
                                overlay = shown
                                localError.popup = shown
                                // Posted so the download button takes focus once the overlay's
                                // view is laid out, making it the default choice.
                                shown.target?.post { downloadBtn.requestFocus() }
                            } else {
                                UiHelper.showToast(localError, R.string.settings_about_no_pending, localError.context, Toast.LENGTH_SHORT)
                            }
                        }
                    }
                    else -> {
                        UiHelper.showToast(localError, R.string.settings_about_up_to_date, localError.context, Toast.LENGTH_LONG)
                    }
                }

                // These steps run for every result, error included: refresh the main screen's
                // badge, rebuild the panel, restore its scroll and focus, and clear the running
                // flag so another check can start.
                val main = localError.context as? NativeMainActivity
                if (main != null) {
                    main.refreshSettingsBadge(true)
                }
                panel.refreshAndRestore(true)
                panel.restoreScrollAndFocus()
                panel.updateCheckRunning = false
            }

            17 -> {
                val localIsPrefetching = arg1 as ContentGridView
                val localPage = arg2 as Collection<CollectionInfo>
                // The loading state is cleared and the pending callback runs once and is dropped,
                // even when the view is no longer attached.
                localIsPrefetching.loading = false
                val localVideoRunnable = localIsPrefetching.items
                localIsPrefetching.progressBar.visibility = View.GONE
                localIsPrefetching.sidebarHelper.finishLoading(true)
                localIsPrefetching.pendingCallback?.invoke()
                localIsPrefetching.pendingCallback = null
                
                // 检查视图是否仍然附加到窗口
                if (!localIsPrefetching.isAttachedToWindow) return
                
                // Past the attachment check, the list is replaced by this page, not appended to,
                // and the page counter advances.
                localIsPrefetching.sessionChecked = true
                localVideoRunnable.clear()
                localVideoRunnable.addAll(
                    localPage
                )
                localPage.isEmpty()
                localIsPrefetching.page++
                // 只有在没有更多数据时才显示items
                if (!localIsPrefetching.hasMore) {
                    // Items are shown only once hasMore is false.
                    localIsPrefetching.showItems(true)
                }
            }




            18 -> {
                // SphericalGLSurfaceView's new-texture step (private in media3): wraps the texture
                // in a Surface, hands it to every video surface listener and releases the old pair.
                val localReleaseRunnable = arg1 as SphericalGLSurfaceView
                val localPlayerSurface = arg2 as SurfaceTexture
                runLibraryStep(localReleaseRunnable, SphericalGLSurfaceView::class.java, "lambda\$onSurfaceTextureAvailable\$1", SurfaceTexture::class.java, localPlayerSurface)
            }

            19 -> {
                val localFadeValue = arg1 as TextView
                val localContentTextView = arg2 as TextView
                // Both views must be focusable in touch mode, otherwise requestFocus fails while
                // the device is in touch mode; focus lands on the second one.
                localFadeValue.isFocusableInTouchMode = true
                localContentTextView.isFocusableInTouchMode = true
                localContentTextView.requestFocus()
            }


            20 -> {
                val localError = arg1 as LongPressDetector
                val localURIResolver = arg2 as ItemSource
                // Records that the long press fired before the item's action runs.
                localError.triggered = true
                localURIResolver.invoke()
            }


            21 -> {
                val localWindow = arg1 as android.app.Dialog
                val localChannelValue = arg2 as TextDialogHolder
                localWindow.setTitle(localChannelValue.text)
                // Invalidating the decor view makes the window redraw with the new title.
                localWindow.window?.decorView?.invalidate()
            }


            22 -> {
                val activity = arg1 as UpSpaceActivity
                val signatureText = arg2 as String?
                if (!activity.isFinishing) {
                    // Skipped while the activity is finishing; null or empty text hides
                    // followerStat, any other text is shown in it.
                    val view = activity.followerStat
                    if (view != null) {
                        if (signatureText.isNullOrEmpty()) {
                            view.visibility = View.GONE
                        } else {
                            view.text = signatureText
                            view.visibility = View.VISIBLE
                        }
                    }
                }
            }


            // Hands the list to excludeDismissed on the updater.
            23 -> (arg1 as BadgeUpdater)
                .excludeDismissed(arg2 as ArrayList<*>)
            24 -> {
                val localDynamicListener = arg1 as BadgeUpdater
                val entrance = arg2 as DynamicEntrance
                // Stores the unread count before notifying, so the listener, if any, reads the new
                // value.
                localDynamicListener.dynamicUnread = entrance.count
                localDynamicListener.dynamicListener?.invoke()
            }
            25 -> {
                val localUsageView = arg1 as UsageStatsUpdater
                val localDaily = arg2 as StatsSnapshot
                // Passes the snapshot to the updater to display.
                localUsageView.invoke(localDaily)
            }
            26 -> {
                val localVibrator = arg1 as AppSharedController
                val localSpinner = arg2 as CountDownLatch
                // Time is accumulated only while tracking is on and at least one start is counted,
                // then the data is flushed.
                if (localVibrator.trackingEnabled && localVibrator.startedCount > 0) {
                    localVibrator.accumulate(System.currentTimeMillis())
                }
                localVibrator.flush()
                // Counted down last, so a thread waiting on the latch resumes only after flush
                // returns.
                localSpinner.countDown()
            }


            27 -> {
                val localUsageView = arg1 as Flag
                val localError = arg2 as UsageView
                // The flag is set before the view's data is cleared.
                localUsageView.value = true
                localError.clearData()
            }
            28 -> {
                val localTitleContainer = arg1 as VideoCardView
                val localVideoProgressAdapter = arg2 as VideoItem
                val bl = localTitleContainer.bottomProgress
                // Only a bar inside a FrameLayout is resized; with any other parent the job stops.
                val container = bl.parent as? android.widget.FrameLayout ?: return
                val lp = bl.layoutParams as FrameLayout.LayoutParams
                val cardW = container.width
                val progress = localVideoProgressAdapter.progress
                val duration = localVideoProgressAdapter.duration
                // A negative progress shows a full bar, zero progress or a non-positive duration
                // an empty one, and otherwise the ratio is clamped to 0..1; e.g. 30 of 120 gives
                // 0.25.
                val pct = if (progress < 0) 1f
                    else if (duration <= 0 || progress <= 0) 0f
                    else (progress.toFloat() / duration).coerceIn(0f, 1f)
                val targetW = (cardW * pct).toInt()
                // With a 300px card, 0.25 gives 75px; the width never drops below 16*scale (a
                // visible stub even at 0%) and never exceeds the card width.
                lp.width = maxOf(targetW, (16f * localTitleContainer.scale).toInt()).coerceAtMost(cardW)
                bl.layoutParams = lp
            }
            else -> {
                // Sets the publish time unless the activity is finishing.
                val localChannelTextView = arg1 as VideoDetailActivity
                val localUpName = arg2 as String
                if (!localChannelTextView.isFinishing) {
                    localChannelTextView.setPublishTime(localUpName)
                }
            }

        }
    }

    /**
     * Runs a media3 view's/period's own private step (kinds 8, 9, 18 are those steps, posted here
     * by the copies of the library's callbacks) on [owner] with its one argument.
     */
    private fun runLibraryStep(owner: Any, type: Class<*>, name: String, argType: Class<*>, arg: Any) {
        // getDeclaredMethod searches only the given class, not its superclasses; kinds 8 and 18
        // pass the library class, and kind 9 passes the owner's runtime class.
        val method = type.getDeclaredMethod(name, argType)
        method.isAccessible = true
        // setAccessible lets a private method be called; a missing method or an exception inside
        // it propagates out of run().
        method.invoke(owner, arg)
    }
}
