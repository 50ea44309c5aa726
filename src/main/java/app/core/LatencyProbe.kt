/*
 * Times one HEAD request to the stream URL built from the endpoint's host, base and extra, and
 * returns a SaveResult holding the probe id and the elapsed nanoseconds. Long.MAX_VALUE marks a
 * failure, so a failed probe never measures faster than one that succeeded.
 */
package app.core

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable

class LatencyProbe(val endpoint: LiveLine, val probeId: Int) : Callable<Any> {
    override fun call(): Any {
        val id = probeId
        val streamUrl = DrawableUtils.buildStreamUrl(endpoint.host, endpoint.base, endpoint.extra)
        val startedAt = System.nanoTime()
        return try {
            val conn = URL(streamUrl).openConnection() as HttpURLConnection
            conn.requestMethod = "HEAD"
            conn.connectTimeout = 3000
            conn.readTimeout = 3000
            conn.instanceFollowRedirects = true
            // Reading the status code sends the request and waits for the response headers, so the
            // time covers connect plus first response. Any status, including an error code, counts
            // as a success.
            conn.responseCode
            conn.disconnect()
            SaveResult(id, System.nanoTime() - startedAt)
        } catch (e: Exception) {
            SaveResult(id, Long.MAX_VALUE)
        }
    }
}
