/*
 * Runs one background job chosen by mode and hands the result back through a handler or a live
 * socket object. Mode 0 loads a watch-later page for a grid panel and posts a DeferredTask. Mode 1
 * opens a TLS connection for live danmaku, then authenticates, starts the heartbeat and blocks in
 * the read loop. Any other mode fetches the PGC timeline and posts a FilterLoadTask. requestId is
 * passed on with each posted result, or to scheduleReconnect in mode 1.
 */
package app.core

import android.util.Log
import com.elvetix.bt.R
import java.net.InetSocketAddress
import java.net.Socket
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import org.json.JSONObject

internal class NetworkTask(
    private val roomId: Int,
    private val requestId: Int,
    private val mode: Int,
    private val target: Any,
) : Runnable {

    /**
     * Builds a mode 0 task. The grid index goes into the roomId slot, and that value is what
     * fetchWatchLaterPage receives.
     */
    constructor(panel: VideoGridPanel, index: Int, requestId: Int) : this(index, requestId, 0, panel)

    override fun run() {
        when (mode) {
            0 -> {
                val panel = target as VideoGridPanel
                val data = VideoGridPanel.fetchWatchLaterPage(roomId)
                panel.mainHandler.post(DeferredTask(requestId, panel, data, roomId))
            }
            1 -> {
                val l = target as LiveSocket
                try {
                    var room: JSONObject? = null
                    // The range 1..1 makes exactly one attempt, so a single null reply leads
                    // straight to the config-failed message.
                    for (attempt in 1..1) {
                        room = BilibiliApi.getLiveDanmakuConf(roomId.toLong())
                        if (room != null) break
                        Log.w("LiveSocket", "getDanmakuConf attempt $attempt/1 failed")
                    }
                    if (room == null) {
                        // The localized context is built from appContext the first time it is
                        // needed and then cached in AppContextHolder. Each failure path repeats
                        // these same steps.
                        var ctx = AppContextHolder.localContext
                        if (ctx == null) {
                            ctx = LocaleUtils2.wrapContext(AppContextHolder.appContext)
                            AppContextHolder.localContext = ctx
                        }
                        l.disconnectMessage = ctx.getString(R.string.live_danmaku_config_failed)
                    } else {
                        val token = room.optString("token", "")
                        val hostList = room.optJSONArray("host_list")
                        if (hostList == null || hostList.length() == 0) {
                            var ctx = AppContextHolder.localContext
                            if (ctx == null) {
                                ctx = LocaleUtils2.wrapContext(AppContextHolder.appContext)
                                AppContextHolder.localContext = ctx
                            }
                            l.disconnectMessage = ctx.getString(R.string.live_danmaku_no_server)
                        } else {
                            // Prefer the first node that offers a WSS port
                            var host = ""
                            var port = 443
                            // A node counts here only if its wss_port is above 0. For the nodes
                            // [{host a, wss_port 0, port 2243}, {host b, wss_port 443}] the loop
                            // picks b:443.
                            for (i in 0 until hostList.length()) {
                                val node = hostList.getJSONObject(i)
                                val wssPort = node.optInt("wss_port", 0)
                                if (wssPort > 0) {
                                    host = node.optString("host")
                                    port = wssPort
                                    break
                                }
                            }
                            // Reached when no node has a WSS port, or when the chosen node's host
                            // is empty. The first node is then used with its wss_port, else its
                            // port, else 443, so [{host a, wss_port 0, port 2243}] gives a:2243.
                            if (host.isEmpty()) {
                                val node = hostList.getJSONObject(0)
                                host = node.optString("host")
                                val nodeWss = node.optInt("wss_port", 0)
                                val nodePort = node.optInt("port", 0)
                                port = if (nodeWss > 0) nodeWss else if (nodePort > 0) nodePort else 443
                            }
                            val factory = SSLSocketFactory.getDefault() as SSLSocketFactory
                            val raw = Socket()
                            // The plain socket is stored before connecting, so l.socket already
                            // refers to it while connect blocks for up to 4000 ms.
                            l.socket = raw
                            raw.connect(InetSocketAddress(host, port), 4000)
                            // TLS is layered over the already connected socket with autoClose set
                            // to true, so closing ssl also closes raw.
                            val ssl = factory.createSocket(raw, host, port, true) as SSLSocket
                            MediaHelper.enableModernProtocols(ssl)
                            // A zero timeout means reads in readLoop block with no time limit.
                            ssl.soTimeout = 0
                            l.socket = ssl
                            ssl.startHandshake()
                            // Creating an SSLSocket over an existing socket does not check the
                            // host name, so the default HostnameVerifier is applied here by hand.
                            // A mismatch throws and lands in the catch below.
                            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.session)) {
                                throw SSLPeerUnverifiedException("Hostname not verified: $host")
                            }
                            l.output = ssl.getOutputStream()
                            l.input = ssl.getInputStream()
                            l.handshake(host, port)
                            l.running = true
                            l.disconnectMessage = null
                            l.sendAuth(token, roomId)
                            l.startHeartbeat()
                            // readLoop blocks this thread, and the finally block runs only once it
                            // returns or throws.
                            l.readLoop()
                        }
                    }
                } catch (e: Exception) {
                    Log.e("LiveSocket", "Connect error", e)
                    var ctx = AppContextHolder.localContext
                    if (ctx == null) {
                        ctx = LocaleUtils2.wrapContext(AppContextHolder.appContext)
                        AppContextHolder.localContext = ctx
                    }
                    l.disconnectMessage = ctx.getString(R.string.live_socket_connect_failed, e.message ?: "")
                } finally {
                    // This runs after success, after every failure and after readLoop returns, so
                    // each run ends with the socket closed and a reconnect scheduled for
                    // requestId.
                    l.closeSocket()
                    l.scheduleReconnect(requestId)
                }
            }
            else -> {
                val pgcHome = target as PgcHomeView
                var result: JSONObject? = null
                try {
                    // roomId is sent as the types parameter, asking for 7 days before and 7 days
                    // after.
                    val response = BilibiliApi.httpGet(10000,
                        "https://api.bilibili.com/pgc/web/timeline?types=$roomId&before=7&after=7",
                        HttpHeaders.build(true, false))
                    val root = response?.let { JSONObject(it) }
                    // result stays null when the response is null, when the JSON fails to parse,
                    // or when code is not 0. FilterLoadTask is posted in every case, null result
                    // included.
                    if (root != null && root.optInt("code") == 0) {
                        result = root
                    }
                } catch (e: Exception) {
                    Log.e("BilibiliApi", "getPgcTimeline error", e)
                }
                pgcHome.handler.post(FilterLoadTask(pgcHome, result, requestId))
            }
        }
    }
}
