/*
 * Turns pasted text into a navigation target and opens it. parseLink classifies the input as a
 * video, season, episode, user, live room or short link. It delegates URLs to parseUrl, and
 * buildIntent maps each result type to an activity with its extras. openLink ties these together:
 * for a short link it shows a toast and starts a background TaskRunnable8 with a main-looper
 * Handler instead of building an intent. resolveShortLink reads a single redirect hop.
 * findLinkRanges, extractLinks and ensureScheme find link spans in free text and give bare hosts
 * an https scheme.
 */
package app.core

import kotlin.ranges.IntRange
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Patterns
import android.widget.Toast
import com.elvetix.bt.LivePlayerActivity
import com.elvetix.bt.NativePlayerActivity
import com.elvetix.bt.PgcDetailActivity
import com.elvetix.bt.R
import com.elvetix.bt.UpSpaceActivity
import com.elvetix.bt.VideoDetailActivity
import java.net.HttpURLConnection
import java.net.URL

object LinkParser {
    /**
     * A BV id is "BV" plus exactly 10 characters from a set that leaves out 0, I, O and l.
     * parseLink needs the whole input to match it, while parseUrl accepts the id anywhere.
     */
    val bvidPattern = Regex("BV[1-9A-HJ-NP-Za-km-z]{10}")
    /**
     * The av, ss and ep prefixes match case-insensitively and capture only the digits. With
     * matchEntire, "AV170001" matches but "av12x" does not.
     */
    val avPattern = Regex("(?i)av(\\d+)")
    val ssPattern = Regex("(?i)ss(\\d+)")
    val epPattern = Regex("(?i)ep(\\d+)")
    /**
     * The separator after uid is optional and may be a colon or one whitespace character, so
     * "uid:42", "UID 42" and "uid42" all yield 42.
     */
    val uidPattern = Regex("(?i)uid[:\\s]?(\\d+)")
    val cidPattern = Regex("(?i)[?&]cid=(\\d+)")
    /**
     * Matches an http(s) URL up to the next whitespace, or a bare short-link host and code without
     * a scheme.
     */
    val urlPattern = Regex("(?i)(https?://[^\\s]+|b23\\.tv/[A-Za-z0-9]+)")
    val hostPattern = Regex("(?i)^(www\\.)?bilibili\\.com/")

    @JvmStatic
    fun parseLink(raw: String): Closer {
        val input = DrawableUtils.normalizeInput(raw, "input", raw)
        if (input.isEmpty()) return NoOpHolder.INSTANCE

        urlPattern.find(input)?.let {
            return parseUrl(it.value)
        }

        // A scheme-less site address at the very start is given https and parsed as a URL.
        if (hostPattern.containsMatchIn(input)) {
            return parseUrl("https://$input")
        }

        if (bvidPattern.matchEntire(input) != null) {
            return VideoRef(14, 0, 0, 0, input)
        }

        avPattern.matchEntire(input)?.let {
            // toLong throws for digit runs longer than a Long holds, and nothing here catches it.
            // The same holds for the season, episode and uid branches.
            val aid = it.groupValues[1].toLong()
            return VideoRef(13, aid, 0, 0, "")
        }

        ssPattern.matchEntire(input)?.let {
            val seasonId = it.groupValues[1].toLong()
            return SeasonKey(seasonId)
        }

        epPattern.matchEntire(input)?.let {
            val epId = it.groupValues[1].toLong()
            return EpisodeId(epId)
        }

        uidPattern.matchEntire(input)?.let {
            val uid = it.groupValues[1].toLong()
            return UserId(uid)
        }

        return NoOpHolder.INSTANCE
    }

    @JvmStatic
    fun parseUrl(raw: String): Closer {
        // Strips trailing punctuation that pasted text drags along, including the full-width comma
        // and period. For example, "…/video/BV…)" loses its ")".
        val normalized = raw.trim().trimEnd('.', ',', ')', ']', '}', '，', '。')
        val url = if (normalized.startsWith("http", ignoreCase = true)) normalized else "https://$normalized"
        val uri = try {
            Uri.parse(url)
        } catch (e: Exception) {
            return NoOpHolder.INSTANCE
        }

        val host = (uri.host ?: "").lowercase()
        val path = uri.path ?: ""

        // Short links are resolved later by following the redirect
        if (host == "b23.tv" || host.endsWith(".b23.tv")) {
            return PlayerHandle(url)
        }

        if (host == "live.bilibili.com") {
            // The first path segment must be a positive number. "/12345/abc" gives room 12345,
            // while "/0" or a name falls through to the later checks.
            val roomId = path.trimStart('/').substringBefore('/').toIntOrNull()?.takeIf { it > 0 }
            if (roomId != null) {
                return LiveRoomId(roomId)
            }
        }

        if (host == "space.bilibili.com") {
            val mid = path.trimStart('/').substringBefore('/').toLongOrNull()?.takeIf { it > 0 }
            if (mid != null) {
                return UserId(mid)
            }
        }

        // This suffix test also accepts the live and space hosts when their path gave no number,
        // so those hosts still get the video and bangumi path checks.
        if (host.endsWith("bilibili.com")) {
            if (path.contains("/video/", ignoreCase = true)) {
                // Takes the single segment after /video/, so "/video/BV…/p2" checks only the id
                // segment. A BV id may sit inside that segment, but an av id must fill it.
                val rest = path.substringAfter("/video/", "").trimStart('/').substringBefore('/')
                // The cid is searched in the whole normalized string, not only the query, and is 0
                // when absent or unparsable.
                val cid = cidPattern.find(normalized)?.groupValues?.get(1)?.toLongOrNull() ?: 0L
                val startMs = getTimeParam(uri)

                bvidPattern.find(rest)?.let {
                    return VideoRef(2, 0, cid, startMs, it.value)
                }

                avPattern.matchEntire(rest)?.let {
                    val aid = it.groupValues[1].toLong()
                    return VideoRef(1, aid, cid, startMs, "")
                }
            }

            if (path.contains("/bangumi/play/", ignoreCase = true)) {
                val rest = path.substringAfter("/bangumi/play/", "").trimStart('/').substringBefore('/')
                ssPattern.matchEntire(rest)?.let {
                    val seasonId = it.groupValues[1].toLong()
                    return SeasonKey(seasonId)
                }

                epPattern.matchEntire(rest)?.let {
                    val epId = it.groupValues[1].toLong()
                    return EpisodeId(epId)
                }
            }
        }

        // As a last resort, any BV id anywhere in the URL, on any host or inside the query, is
        // taken as a video.
        bvidPattern.find(normalized)?.let {
            val cid = cidPattern.find(normalized)?.groupValues?.get(1)?.toLongOrNull() ?: 0L
            val startMs = getTimeParam(uri)
            return VideoRef(2, 0, cid, startMs, it.value)
        }

        return NoOpHolder.INSTANCE
    }

    @JvmStatic
    fun getTimeParam(uri: Uri): Long {
        // getQueryParameter throws for opaque URIs, which is treated the same as having no t
        // parameter.
        val timeParam = try {
            uri.getQueryParameter("t")
        } catch (e: Exception) {
            null
        }
        val seconds = timeParam?.toLongOrNull()
        // Only whole positive seconds count: t=90 gives 90000 ms, while "1m30s", "-5" or a missing
        // value give 0.
        return if (seconds != null && seconds > 0L) seconds * 1000L else 0L
    }

    @JvmStatic
    fun resolveShortLink(shortUrl: String): String? {
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(shortUrl).openConnection() as HttpURLConnection
            // Redirects are not followed, so Location holds only the first hop's target. It is
            // returned as sent, even if it is relative.
            conn.instanceFollowRedirects = false
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            conn.requestMethod = "GET"
            conn.setRequestProperty("User-Agent", "Mozilla/5.0")

            val code = conn.responseCode
            val location: String? = conn.getHeaderField("Location")
            conn.disconnect()

            // Only a 3xx status with a non-blank Location counts. Any other status or a network
            // error gives null.
            if (code in 300..399 && location != null && !location.isBlank()) {
                location
            } else {
                null
            }
        } catch (e: Exception) {
            Log.w("BInputParser", "resolveShortLink failed: $shortUrl", e)
            null
        } finally {
            // The finally also closes the connection when an exception skips the disconnect above.
            conn?.disconnect()
        }
    }

    @JvmStatic
    fun buildIntent(context: Context, result: Closer): Intent? {
        return when (result) {
            is VideoRef -> {
                // The detail page is used only when the preference is on and the link has no start
                // position. A timestamped link goes straight to the player so it can seek.
                val useVideoDetail = AppPrefs.isVideoDetailBeforePlay() && result.positionMs <= 0L
                val intent = Intent(context, if (useVideoDetail) VideoDetailActivity::class.java else NativePlayerActivity::class.java)
                if (result.bvid.isNotEmpty()) {
                    intent.putExtra("bvid", result.bvid)
                }
                if (result.aid > 0L) {
                    intent.putExtra("aid", result.aid)
                }
                if (result.cid > 0L) {
                    intent.putExtra("cid", result.cid)
                }
                // The start position goes only to the player, which is the only target chosen when
                // a position is present.
                if (!useVideoDetail && result.positionMs > 0L) {
                    intent.putExtra("position_ms", result.positionMs)
                }
                intent
            }
            is SeasonKey -> {
                Intent(context, PgcDetailActivity::class.java).apply { putExtra("season_id", result.seasonId) }
            }
            is EpisodeId -> {
                Intent(context, NativePlayerActivity::class.java).apply { putExtra("ep_id", result.episodeId) }
            }
            is UserId -> {
                Intent(context, UpSpaceActivity::class.java).apply { putExtra("up_mid", result.mid) }
            }
            is LiveRoomId -> {
                Intent(context, LivePlayerActivity::class.java).apply { putExtra("room_id", result.roomId) }
            }
            is PlayerHandle -> null
            is NoOpHolder -> null
            else -> null
        }
    }

    @JvmStatic
    fun openLink(context: Context, raw: String): Boolean {
        val parsed = parseLink(raw)
        // Returns true as soon as resolution starts, before anything is known about the result.
        // The toast is shown first on the calling thread.
        if (parsed is PlayerHandle) {
            Toast.makeText(context, R.string.search_link_resolving, Toast.LENGTH_SHORT).show()
            Thread(TaskRunnable8(parsed, Handler(Looper.getMainLooper()), context, 6)).start()
            return true
        }

        // Unrecognized input gives false and starts nothing.
        val intent = buildIntent(context, parsed) ?: return false
        context.startActivity(intent)
        return true
    }

    @JvmStatic
    fun extractLinks(raw: String): List<String> {
        val ranges = findLinkRanges(raw)
        if (ranges.isEmpty()) return emptyList()
        val result = LinkedHashSet<String>()
        for (range in ranges) {
            // The ranges have inclusive ends, so the substring end index needs the +1.
            var link = raw.substring(range.first, range.last + 1)
            link = ensureScheme(link)
            result.add(link)
        }
        return result.toList()
    }

    @JvmStatic
    fun findLinkRanges(raw: String): List<IntRange> {
        if (raw.isEmpty()) return emptyList()
        val ranges = ArrayList<IntRange>()
        val matcher = Patterns.WEB_URL.matcher(raw)
        while (matcher.find()) {
            val start = matcher.start()
            var link = raw.substring(start, matcher.end())
            // The match is cut at the first character outside the URL-safe ASCII set. This way,
            // text glued to a URL, such as CJK characters, is not swallowed.
            for (i in link.indices) {
                val ch = link[i]
                val keep = ch in 'A'..'Z' ||
                    ch in 'a'..'z' ||
                    ch in '0'..'9' ||
                    "-._~:/?#[]@!$&'()*+,;=%".contains(ch)
                if (!keep) {
                    link = link.substring(0, i)
                    break
                }
            }
            link = link.trimEnd('.', ',', ';', '。', '，', '、')
            if (link.isEmpty()) continue

            val isHttp = link.startsWith("http://", ignoreCase = true) || link.startsWith("https://", ignoreCase = true)
            val hasPath = link.contains('/') || link.contains('?')
            // A match without a scheme must contain a slash or '?', so a bare domain like
            // "foo.bar" inside a sentence is skipped.
            if (!isHttp && !hasPath) continue

            // The range keeps the match's start position in raw, but its length is that of the
            // trimmed link.
            ranges.add(start until start + link.length)
        }

        // Bare BV ids that do not start inside an already found link
        val bvidMatches = bvidPattern.findAll(raw)
        for (bvid in bvidMatches) {
            val startIndex = bvid.range.first
            val endIndex = bvid.range.last
            // Only the start position is tested, so a BV id inside a link found above is not added
            // twice.
            val isDuplicate = ranges.any { startIndex >= it.first && startIndex <= it.last }
            if (!isDuplicate) {
                ranges.add(IntRange(startIndex, endIndex))
            }
        }

        // Web-URL ranges come first in match order, then the bare BV ranges. The list as a whole
        // is not sorted by position.
        return ranges
    }

    @JvmStatic
    fun ensureScheme(raw: String): String {
        val isHttp = raw.startsWith("http://", ignoreCase = true) || raw.startsWith("https://", ignoreCase = true)
        val hasPath = raw.contains('/') || raw.contains('?')
        if (isHttp || hasPath) {
            if (isHttp) return raw
            return "https://$raw"
        }
        return raw
    }
}
