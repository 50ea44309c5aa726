package app.core

import java.util.LinkedHashMap

/**
 * Request headers for the site's web API: browser user agent, referer, and the active account's
 * cookies (SESSDATA, bili_jct, DedeUserID) plus the device buvid cookies. The user agent is always sent.
 */
object HttpHeaders {
    const val USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"

    /**
     * [requireSession] adds the login cookies of the active account when it has any;
     * [includeUserAgent] asks for the user agent even when the HTTP stack would set its own.
     */
    @JvmStatic
    fun build(requireSession: Boolean, includeUserAgent: Boolean): LinkedHashMap<String, String> {
        val headers = LinkedHashMap<String, String>()
        headers["User-Agent"] = USER_AGENT
        headers["Referer"] = "https://www.bilibili.com/"
        val cookies = StringBuilder()
        val b3 = BuvidManager.buvid3
        if (!b3.isNullOrEmpty()) cookies.append("buvid3=").append(b3)
        val b4 = BuvidManager.buvid4
        if (!b4.isNullOrEmpty()) cookies.append(if (cookies.isEmpty()) "" else "; ").append("buvid4=").append(b4)
        if (requireSession) {
            val prefs = if (AccountStore.prefs != null) AccountStore.getActivePrefs() else null
            val sess = prefs?.getString("sessdata", null)
            if (!sess.isNullOrEmpty()) {
                if (cookies.isNotEmpty()) cookies.append("; ")
                cookies.append("SESSDATA=").append(sess)
                val jct = prefs.getString("bili_jct", null)
                if (!jct.isNullOrEmpty()) cookies.append("; bili_jct=").append(jct)
                val mid = AccountStore.getActiveAccountId()
                if (mid > 0) cookies.append("; DedeUserID=").append(mid)
            }
        }
        if (cookies.isNotEmpty()) headers["Cookie"] = cookies.toString()
        return headers
    }
}
