/*
 * Groups helpers that the app calls one at a time. They parse feed, CDN and favourite JSON into
 * VideoItem, CdnConfig and LocalFavVideo, build and parse pssh boxes, query an SNTP server for a
 * clock offset, and send gRPC unary calls over HttpURLConnection. There are also bitstream and
 * audio-frame helpers and small view, span and argument checks. Data flows through three chains:
 * fetchPagedItems into parseVideoItem into parseCount; queryNtpTime into readNtpTimestamp and
 * readUInt32, then validateSntpResponse; and grpcUnaryCall, which uses buildGrpcMetadata for
 * headers and parseGrpcFrames for the body. The mutable var fields on the object are plain statics
 * that no method here reads or writes.
 */
package app.core

import android.graphics.Color
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import com.elvetix.bt.R
import java.io.IOException
import java.io.Reader
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.nio.ByteBuffer
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

object BiliUtil {

    /**
     * A single MethodHolder with all three constructor arguments null, created once when the
     * object initializes and shared by every reader of this field.
     */
    @JvmField val EMPTY = MethodHolder(null, null, null)

    @JvmField val cacheLock = Any()
    /**
     * queryNtpTime enters and immediately leaves this monitor before its network work, so it waits
     * for any current holder but holds nothing during the query itself.
     */
    @JvmField val timeLock = Any()

    @JvmField var lastSyncMillis = 0L
    @JvmField var flagReady = false
    @JvmField var sharedPlaceholder: MethodHolder? = null

    @JvmStatic fun <A, B> pairOf(a: A, b: B): Pair<A, B> = a to b

    /**
     * Splits an ARGB int into channels and scales alpha to 0..1 with three decimals, e.g.
     * 0x80FF0000 has alpha 128, 128/255 = 0.502, giving "rgba(255,0,0,0.502)"; Locale.US keeps the
     * decimal point a dot on every device.
     */
    @JvmStatic fun colorToRgba(color: Int): String {
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        val a = Color.alpha(color).toDouble() / 255.0
        return String.format(Locale.US, "rgba(%d,%d,%d,%.3f)", r, g, b, a)
    }

    /**
     * Measures the group with UNSPECIFIED in both directions, so the height is the content's
     * natural height with no parent limit; this calls measure() on the view, overwriting its
     * previous measured size.
     */
    @JvmStatic fun measureHeight(parent: ViewGroup): Int {
        val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        parent.measure(w, h)
        return parent.measuredHeight
    }

    /**
     * Converts counts that may carry Chinese unit suffixes: "3.5万" becomes 3.5 × 10,000 = 35,000
     * and "2亿" becomes 200,000,000; the product is truncated by toLong(). Plain digits go through
     * toLongOrNull(), and null, blank or unparseable input yields 0 rather than throwing.
     */
    @JvmStatic fun parseCount(str: String?): Long {
        if (str.isNullOrBlank()) return 0
        return when {
            str.endsWith("亿") -> ((str.removeSuffix("亿").toDoubleOrNull() ?: 0.0) * 100_000_000).toLong()
            str.endsWith("万") -> ((str.removeSuffix("万").toDoubleOrNull() ?: 0.0) * 10_000).toLong()
            else -> str.toLongOrNull() ?: 0
        }
    }

    /**
     * Returns null for blank input or when neither shared format of EmergencyNotice accepts the
     * cleaned string; exceptions from both parses are swallowed.
     */
    @JvmStatic
    fun parseDate(dateStr: String): Date? {
        if (dateStr.isBlank()) return null
        // Each whitespace run becomes a single 'T', joining a space-separated date and time, and a
        // trailing offset such as "+08:00" loses its colon to become "+0800" before parsing.
        val cleanDate = dateStr.trim().replace("\\s+".toRegex(), "T").replace("([+-]\\d{2}):(\\d{2})$".toRegex(), "$1$2")
        return try {
            EmergencyNotice.isoFormat.parse(cleanDate)
        } catch (e: Exception) {
            try {
                EmergencyNotice.fallbackFormat.parse(cleanDate)
            } catch (e2: Exception) {
                null
            }
        }
    }

    /**
     * Builds a big-endian pssh box. Version 1 is written when keyIds is non-null, even if it is
     * empty; otherwise version 0. The data-size field is always present, so empty data costs four
     * zero bytes.
     */
    @JvmStatic fun buildPsshBox(systemId: UUID, keyIds: Array<UUID>?, data: ByteArray?): ByteArray {
        val dataLength = if (data != null) data.size else 0
        // Box header (size + type + version/flags) = 12 bytes
        // SystemID = 16 bytes
        // KeyID count + KeyIDs (only for v1)
        // Data size + Data
        var totalSize = 12 + 16 + 4 + dataLength
        // With key IDs the box adds a 4-byte count plus 16 bytes per ID, e.g. two IDs and 10 data
        // bytes give 12 + 16 + 4 + 10 + 4 + 32 = 78; the size must be exact because
        // ByteBuffer.allocate fixes the capacity and array() returns the whole backing array.
        if (keyIds != null) {
            totalSize += 4 + 16 * keyIds.size
        }
        
        val psshBox = ByteBuffer.allocate(totalSize)
        psshBox.putInt(totalSize) // size
        psshBox.putInt(0x70737368) // type: 'pssh'
        
        // version (1 with key IDs, else 0) + flags (0)
        psshBox.putInt(if (keyIds != null) 0x01000000 else 0)
        
        // The system UUID is stored as its high 64 bits then its low 64 bits, the same order
        // parsePsshInfo reads back with UUID(u1, u2).
        psshBox.putLong(systemId.mostSignificantBits)
        psshBox.putLong(systemId.leastSignificantBits)
        
        if (keyIds != null) {
            psshBox.putInt(keyIds.size)
            for (kid in keyIds) {
                psshBox.putLong(kid.mostSignificantBits)
                psshBox.putLong(kid.leastSignificantBits)
            }
        }
        
        // Null and empty data both produce a zero size field, which keeps the written length equal
        // to the totalSize computed above.
        if (data != null && data.isNotEmpty()) {
            psshBox.putInt(data.size)
            psshBox.put(data)
        } else {
            psshBox.putInt(0)
        }
        
        return psshBox.array()
    }

    /**
     * Copies in 8 KiB chunks until read() returns -1; a zero-length read just loops again. The
     * reader is not closed here, so the caller keeps ownership of it.
     */
    @JvmStatic fun readAll(reader: Reader): String {
        val sb = java.io.StringWriter()
        val buffer = CharArray(8192)
        var len = reader.read(buffer)
        while (len >= 0) {
            sb.write(buffer, 0, len)
            len = reader.read(buffer)
        }
        return sb.toString()
    }

    /**
     * Sends one SNTP request to time.android.com on UDP port 123, with a 10 s receive timeout. The
     * return value is an offset: adding SystemClock.elapsedRealtime() at a later moment gives
     * server-corrected wall-clock milliseconds. Socket errors, timeouts and rejected replies
     * surface as IOException.
     */
    @Throws(IOException::class)
    @JvmStatic fun queryNtpTime(): Long {
        synchronized(timeLock) {}
        val address = InetAddress.getByName("time.android.com")
        return DatagramSocket().use { socket ->
            socket.soTimeout = 10000
            // The same 48-byte array is both the outgoing request and, through the response
            // packet, the buffer the reply overwrites, so all reads below see server data.
            val buffer = ByteArray(48)
            val request = DatagramPacket(buffer, buffer.size, address, 123)
            
            buffer[0] = 0x1b.toByte()
            val now = System.currentTimeMillis()
            val requestTicks = SystemClock.elapsedRealtime()
            
            // A zero local clock leaves the transmit timestamp (bytes 40–47) zeroed; otherwise the
            // local time is converted to NTP seconds by adding the 70-year offset between the NTP
            // and Unix epochs.
            if (now == 0L) {
                java.util.Arrays.fill(buffer, 40, 48, 0.toByte())
            } else {
                val seconds = now / 1000
                val ms = now - seconds * 1000
                val ntpTime = seconds + 2208988800L
                buffer[40] = (ntpTime shr 24).toByte()
                buffer[41] = (ntpTime shr 16).toByte()
                buffer[42] = (ntpTime shr 8).toByte()
                buffer[43] = ntpTime.toByte()
                // Milliseconds become a 32-bit binary fraction of a second, e.g. 500 ms × 2^32 /
                // 1000 = 2^31, so byte 44 is 0x80 and bytes 45–46 are 0.
                val fraction = ms * 0x100000000L / 1000
                buffer[44] = (fraction shr 24).toByte()
                buffer[45] = (fraction shr 16).toByte()
                buffer[46] = (fraction shr 8).toByte()
                // The lowest fraction byte is filled with a random value rather than the computed
                // fraction.
                buffer[47] = (Math.random() * 255.0).toInt().toByte()
            }
            
            socket.send(request)
            val response = DatagramPacket(buffer, buffer.size)
            socket.receive(response)
            val responseTicks = SystemClock.elapsedRealtime()
            
            // Local wall time at the reply, derived from the elapsed-realtime delta, so a
            // wall-clock change during the round trip does not skew it.
            val now2 = responseTicks - requestTicks + now
            // The variable named stratum takes the top two bits of byte 0, mode takes its low
            // three bits, and strat takes byte 1 as unsigned; all three are checked by
            // validateSntpResponse.
            val stratum = buffer[0].toInt() shr 6 and 3
            val mode = buffer[0].toInt() and 7
            val strat = buffer[1].toInt() and 0xFF
            var originTime = readNtpTimestamp(24, buffer)
            var receiveTime = readNtpTimestamp(32, buffer)
            var transmitTime = readNtpTimestamp(40, buffer)
            
            validateSntpResponse(stratum.toByte(), mode.toByte(), strat, transmitTime)
            // Half of the server transmit-to-local gap plus the server receive-minus-origin gap
            // gives the clock offset in milliseconds.
            val offset = (transmitTime - now2 + (receiveTime - originTime)) / 2
            // Subtracting responseTicks turns corrected wall time into a value relative to
            // elapsedRealtime, so it stays valid later without another query.
            now2 + offset - responseTicks
        }
    }

    /**
     * Reads an NTP seconds/fraction pair and converts it to Unix milliseconds, e.g. seconds =
     * 2208988801 with fraction 2^31 gives 1000 + 500 = 1500 ms. An all-zero pair returns 0, which
     * validateSntpResponse treats as a missing transmit time.
     */
    @JvmStatic fun readNtpTimestamp(offset: Int, data: ByteArray): Long {
        val seconds = readUInt32(offset, data)
        val fraction = readUInt32(offset + 4, data)
        if (seconds == 0L && fraction == 0L) return 0L
        return (seconds - 2208988800L) * 1000L + fraction * 1000L / 0x100000000L
    }

    /**
     * Rejects a reply when the top-bit value is 3, the mode is anything other than 4 or 5, strat
     * is 0 or above 15, or transmitTime is zero. Each rejection throws IOException with the
     * failing value.
     */
    @Throws(IOException::class)
    @JvmStatic fun validateSntpResponse(stratum: Byte, mode: Byte, strat: Int, transmitTime: Long) {
        if (stratum.toInt() == 3) throw IOException("SNTP: Unsynchronized server")
        if (mode.toInt() != 4 && mode.toInt() != 5) throw IOException("SNTP: Untrusted mode: $mode")
        if (strat == 0 || strat > 15) throw IOException("SNTP: Untrusted stratum: $strat")
        if (transmitTime == 0L) throw IOException("SNTP: Zero transmitTime")
    }

    /**
     * Builds a big-endian unsigned 32-bit value from four signed bytes. A byte with its high bit
     * set is mapped to 128 plus its low seven bits, so byte -1 (0xFF) becomes 255, and the result
     * always lies in 0..2^32-1.
     */
    @JvmStatic fun readUInt32(offset: Int, data: ByteArray): Long {
        val b3 = data[offset].toInt()
        val b2 = data[offset + 1].toInt()
        val b1 = data[offset + 2].toInt()
        val b0 = data[offset + 3].toInt()
        val tmp3 = if (b3 and 0x80 == 128) 128 + (b3 and 127) else b3
        val tmp2 = if (b2 and 0x80 == 128) 128 + (b2 and 127) else b2
        val tmp1 = if (b1 and 0x80 == 128) 128 + (b1 and 127) else b1
        val tmp0 = if (b0 and 0x80 == 128) 128 + (b0 and 127) else b0
        return (tmp3.toLong() shl 24) + (tmp2.toLong() shl 16) + (tmp1.toLong() shl 8) + tmp0
    }


    /**
     * 从给定 offset 起最多拉取 4 页动态，按 bvid 去重后返回条目与下一个 offset。
     */
    @JvmStatic fun fetchPagedItems(initialCursor: String, maxItems: Int): Pair<List<VideoItem>, String> {
        // Items are gathered across pages first and de-duplicated only at the end, so duplicates
        // count toward the maxItems check.
        val localItems = ArrayList<VideoItem>()
        var currentCursor = initialCursor

        // 最多拉取 4 页
        for (i in 0 until 4) {
            // The limit is checked only before a page is fetched, so one page can push the result
            // past maxItems; nothing trims it afterwards.
            if (localItems.size >= maxItems) break
            
            try {
                // A null response, missing items array or any exception ends paging early, leaving
                // currentCursor at the last cursor that was requested, so a caller can retry from
                // there.
                val json = BilibiliApi.fetchJson("all", currentCursor) ?: break
                val nextCursor = json.optString("offset", "")
                val items = json.optJSONArray("items") ?: break
                
                for (j in 0 until items.length()) {
                    val item = items.getJSONObject(j)
                    parseVideoItem(item)?.let { localItems.add(it) }
                }
                
                // An empty or repeated offset means the feed has no further page; the cursor is
                // still stored so the caller sees the end-of-feed value.
                if (nextCursor.isEmpty() || nextCursor == currentCursor) {
                    currentCursor = nextCursor
                    break
                }
                currentCursor = nextCursor
            } catch (e: Exception) {
                break
            }
        }

        // 按 bvid 去重
        val uniqueSet = java.util.HashSet<String>()
        val uniqueItems = ArrayList<VideoItem>()
        for (item in localItems) {
            // The first item with each bvid wins, while every item with an empty bvid is kept,
            // since the set cannot tell those apart.
            if (item.bvid.isEmpty() || uniqueSet.add(item.bvid)) {
                uniqueItems.add(item)
            }
        }

        return uniqueItems to currentCursor
    }

    /**
     * Returns null unless the entry has modules.module_dynamic.major holding an archive or
     * ugc_season object. Every other field falls back to an empty string or zero, so a partial
     * entry still yields a VideoItem.
     */
    @JvmStatic fun parseVideoItem(item: JSONObject): VideoItem? {
        val modules = item.optJSONObject("modules") ?: return null
        val moduleDynamic = modules.optJSONObject("module_dynamic") ?: return null
        val major = moduleDynamic.optJSONObject("major") ?: return null
        
        // An archive is preferred; ugc_season is read with the same field names.
        val video = major.optJSONObject("archive")
            ?: major.optJSONObject("ugc_season")
            ?: return null
            
        val author = modules.optJSONObject("module_author")
        val stat = video.optJSONObject("stat")
        
        val jumpUrl = video.optString("jump_url", "")
        var bvid = video.optString("bvid", "")
        // When bvid is absent, the first "BV" followed by letters and digits in jump_url is used;
        // if there is none, bvid stays empty and fetchPagedItems keeps the item without
        // de-duplication.
        if (bvid.isEmpty()) {
            bvid = Regex("BV[0-9A-Za-z]+").find(jumpUrl)?.value ?: ""
        }
        
        val title = video.optString("title", "")
        var coverUrl = video.optString("cover", "")
        // Protocol-relative "//host/path" URLs get an https: prefix; the owner face URL below is
        // treated the same way.
        if (coverUrl.startsWith("//")) {
            coverUrl = "https:$coverUrl"
        }
        
        val ownerName = author?.optString("name", "") ?: ""
        var ownerFace = author?.optString("face", "") ?: ""
        if (ownerFace.startsWith("//")) {
            ownerFace = "https:$ownerFace"
        }
        val ownerMid = author?.optLong("mid", 0) ?: 0L
        
        val viewCount = parseCount(stat?.optString("play", "0"))
        val danmaku = parseCount(stat?.optString("danmaku", "0"))
        val durationText = video.optString("duration_text", "")
        // Duration text is split on colons: "12:34" gives 12 × 60 + 34 = 754 s and "1:02:03" gives
        // 3723 s; any other shape, or an empty string, gives 0, and a non-numeric part counts as
        // 0.
        val durationSec = run {
            val parts = durationText.split(":")
            when {
                parts.size == 2 -> {
                    val m = parts[0].toIntOrNull() ?: 0
                    val s = parts[1].toIntOrNull() ?: 0
                    m * 60 + s
                }
                parts.size == 3 -> {
                    val h = parts[0].toIntOrNull() ?: 0
                    val m = parts[1].toIntOrNull() ?: 0
                    val s = parts[2].toIntOrNull() ?: 0
                    h * 3600 + m * 60 + s
                }
                else -> 0
            }
        }
        
        val pubTime = author?.optLong("pub_ts", 0) ?: 0L
        val aidStr = video.optString("aid", "")
        // The aid may arrive as a string or a number; the string is tried first and optLong is
        // used when it does not parse.
        val avid = aidStr.toLongOrNull() ?: video.optLong("aid", 0)
        
        return VideoItem(
            bvid = bvid,
            title = title,
            pic = coverUrl,
            ownerName = ownerName,
            ownerFace = ownerFace,
            ownerMid = ownerMid,
            view = viewCount,
            danmaku = danmaku,
            duration = durationSec,
            pubdate = pubTime,
            aid = avid
        )
    }

    // 读取非空白字符串列表
    @JvmStatic fun readStringList(array: JSONArray?): List<String> {
        if (array == null) return emptyList()
        // Blank entries are dropped, so output positions need not match the array's indices.
        return (0 until array.length()).mapNotNull { i ->
            array.optString(i).takeIf { !it.isBlank() }
        }
    }

    /**
     * Reads a CDN configuration with defaults for every missing key; an empty or whitespace host
     * trims to an empty string.
     */
    @JvmStatic
    fun parseCdnConfig(obj: JSONObject): CdnConfig {
        val host = obj.optString("host", "").trim()
        val fullOverride = obj.optBoolean("fullOverride", false)
        val allowPcdn = obj.optBoolean("allowPcdn", false)
        val disableAutoFix = obj.optBoolean("disableAutoFix", false)
        // Any value outside the ALLOWED_* ranges of CdnConfig, including a missing key, collapses
        // to -1; the same rule applies to parallelChunkKb.
        val parallelConnections = obj.optInt("parallelConnections", -1)
            .takeIf { it in CdnConfig.ALLOWED_PARALLEL_CONNECTIONS } ?: -1
        val parallelChunkKb = obj.optInt("parallelChunkKb", -1)
            .takeIf { it in CdnConfig.ALLOWED_PARALLEL_CHUNK_KB } ?: -1
        // Mirroring defaults to on, unlike the other boolean flags, which default to false.
        val parallelMirrors = obj.optBoolean("parallelMirrors", true)
        // Disabled mirrors become a set, so duplicates collapse; custom mirrors stay a list that
        // keeps order and duplicates.
        val mirrorsDisabled = readStringList(obj.optJSONArray("mirrorsDisabled")).toSet()
        val mirrorsCustom = readStringList(obj.optJSONArray("mirrorsCustom"))
        return CdnConfig(
            host,
            fullOverride,
            allowPcdn,
            disableAutoFix,
            parallelConnections,
            parallelChunkKb,
            parallelMirrors,
            mirrorsDisabled,
            mirrorsCustom
        )
    }

    /**
     * Builds a LocalFavVideo from stored JSON. Node entries that are not objects are skipped, and
     * each path field is blanked unless it passes the checks below.
     */
    @JvmStatic
    fun parseMediaNodes(obj: JSONObject): LocalFavVideo {
        val nodesArr = obj.optJSONArray("nodes")
        val nodes = if (nodesArr != null) {
            (0 until nodesArr.length()).mapNotNull { i ->
                nodesArr.optJSONObject(i)?.let {
                    val pos = it.optLong("positionMs", 0)
                    val cid = it.optLong("cid", 0)
                    val note = it.optString("note", "")
                    val subtitleSnippet = it.optString("subtitleSnippet", "")
                    val createdAt = it.optLong("createdAt", 0)
                    var thumbnailRel = it.optString("thumbnailRel", "")
                    // A thumbnail path is kept only if it starts with "local_fav_thumbs/" and
                    // contains no "..". A leading slash or backslash also fails the prefix test,
                    // and any rejected value becomes an empty string.
                    if (thumbnailRel.isEmpty() || thumbnailRel.contains("..") || thumbnailRel.startsWith("/") || thumbnailRel.startsWith("\\") || !thumbnailRel.startsWith("local_fav_thumbs/")) {
                        thumbnailRel = ""
                    }
                    var screenshotRel = it.optString("screenshotRel", "")
                    // A screenshot path must be a bare file name: any slash, backslash or ".."
                    // empties it.
                    if (screenshotRel.isEmpty() || screenshotRel.contains("/") || screenshotRel.contains("\\") || screenshotRel.contains("..")) {
                        screenshotRel = ""
                    }
                    LocalFavNode(pos, cid, note, subtitleSnippet, createdAt, thumbnailRel, screenshotRel)
                }
            }
        } else {
            emptyList()
        }
        
        return LocalFavVideo(
            obj.optString("bvid", ""),
            obj.optString("title", ""),
            obj.optString("pic", ""),
            obj.optString("ownerName", ""),
            obj.optLong("ownerMid", 0),
            obj.optInt("duration", 0),
            obj.optLong("lastUpdated", 0),
            nodes
        )
    }

    /**
     * sampleRates, bitrateTable and frameSizeTable are indexed by mp3FrameLength; the other tables
     * are public constants that no method here reads.
     */
    @JvmField val frameLengthFactors = intArrayOf(1, 2, 3, 6)
    @JvmField val sampleRates = intArrayOf(48000, 44100, 32000)
    @JvmField val lowSampleRates = intArrayOf(24000, 22050, 16000)

    @JvmField val channelCounts = intArrayOf(2, 1, 2, 3, 3, 4, 4, 5)
    @JvmField val bitrateTable = intArrayOf(32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 448, 512, 576, 640)
    @JvmField val frameSizeTable = intArrayOf(69, 87, 104, 121, 139, 174, 208, 243, 278, 348, 417, 487, 557, 696, 835, 975, 1114, 1253, 1393)
    @JvmField val mpegChannelTable = intArrayOf(1, 2, 2, 2, 2, 3, 3, 4, 4, 5, 6, 6, 6, 7, 8, 8)

    @JvmField val sampleRateTable = intArrayOf(-1, 8000, 16000, 32000, -1, -1, 11025, 22050, 44100, -1, -1, 12000, 24000, 48000, -1, -1)
    @JvmField val frameBitsTable = intArrayOf(64, 112, 128, 192, 224, 256, 384, 448, 512, 640, 768, 896, 1024, 1152, 1280, 1536, 1920, 2048, 2304, 2560, 2688, 2816, 2823, 2944, 3072, 3840, 4096, 6144, 7680)

    @JvmField val sampleRateTable2 = intArrayOf(8000, 16000, 32000, 64000, 128000, 22050, 44100, 88200, 176400, 352800, 12000, 24000, 48000, 96000, 192000, 384000)

    /**
     * Each quant table has four entries, matching readHuffmanValue, which can index up to
     * table[3].
     */
    @JvmField val quantTableA = intArrayOf(5, 8, 10, 12)
    @JvmField val quantTableB = intArrayOf(6, 9, 12, 15)
    @JvmField val quantTableC = intArrayOf(2, 4, 6, 8)
    @JvmField val quantTableD = intArrayOf(9, 11, 13, 16)
    @JvmField val quantTableE = intArrayOf(5, 8, 10, 12)

    /**
     * Reads a unary prefix of up to three 1-bits, then table[prefix] payload bits, offset by the
     * sizes of all shorter classes. With quantTableA, bits 1,1,0 give prefix 2 and base 2^5 + 2^8
     * = 288, so the next 10 bits map to 288..1311. After three 1-bits no terminating 0 is read.
     */
    @JvmStatic fun readHuffmanValue(reader: BitReader, table: IntArray): Int {
        var prefixLen = 0
        while (prefixLen < 3 && reader.readBit()) {
            prefixLen++
        }
        var base = 0
        for (i in 0 until prefixLen) {
            base += 1 shl table[i]
        }
        return base + reader.readBits(table[prefixLen])
    }

    /**
     * Case-insensitive matching first compares uppercase forms, then the lowercase of those
     * uppercase forms, which catches characters whose uppercase forms differ but whose lowercase
     * forms match.
     */
    @JvmStatic fun regionMatchesChar(c1: Char, c2: Char, ignoreCase: Boolean): Boolean {
        if (c1 == c2) return true
        if (!ignoreCase) return false
        val u1 = c1.uppercaseChar()
        val u2 = c2.uppercaseChar()
        if (u1 == u2) return true
        return u1.lowercaseChar() == u2.lowercaseChar()
    }

    /**
     * Parses a complete pssh box and returns null, logging a warning, when the buffer is shorter
     * than 32 bytes, the declared size differs from the buffer length, the type is not pssh, the
     * version is above 1, or the data size differs from the remaining bytes.
     */
    @JvmStatic fun parsePsshInfo(source: ByteArray): PsshData? {
        val atom = ParsableBytes(source)
        if (atom.limit < 32) return null
        
        atom.setPosition(0)
        val atomSize = atom.bytesLeft()
        val declaredSize = atom.readInt()
        
        if (declaredSize != atomSize) {
            CommonUtils.logWarning("PsshAtomUtil", "Advertised atom size ($declaredSize) does not match buffer size: $atomSize")
            return null
        }
        
        val type = atom.readInt()
        if (type != 1886614376) { // 'pssh'
            CommonUtils.logWarning("PsshAtomUtil", "Atom type is not pssh: $type")
            return null
        }
        
        val fullAtom = atom.readInt()
        // The version is the top byte of the full-atom word; the low 24 bits are flags and are
        // ignored.
        val version = FourCc.getFirstByte(fullAtom)
        if (version > 1) {
            CommonUtils.logWarning("PsshAtomUtil", "Unsupported pssh version: $version")
            return null
        }
        
        val u1 = atom.readLong()
        val u2 = atom.readLong()
        val uuid = UUID(u1, u2)
        
        // For version 1, the key-ID list is read so the data-size field comes from the right
        // position; the returned PsshData holds only the system UUID, version and data.
        if (version == 1) {
            val keyIdCount = atom.readUnsignedIntToInt()
            val keyIds = Array(keyIdCount) {
                val k1 = atom.readLong()
                val k2 = atom.readLong()
                UUID(k1, k2)
            }
        }
        
        val dataSize = atom.readUnsignedIntToInt()
        val atomLeft = atom.bytesLeft()
        if (dataSize != atomLeft) {
            CommonUtils.logWarning("PsshAtomUtil", "Atom data size ($dataSize) does not match the bytes left: $atomLeft")
            return null
        }
        
        val data = ByteArray(dataSize)
        atom.readBytes(data, 0, data.size)
        
        return PsshData(uuid, version, data)
    }

    /**
     * Returns -1 for an out-of-range index. Otherwise the sample rate from
     * sampleRates[mpegVersionIdx] picks the formula: 32000 gives bitrate × 6, 44100 gives
     * (frameLayoutIdx % 2 + frameSizeTable[idx]) × 2, and 48000 gives bitrate × 4. Examples:
     * indices (1, 5) give idx 2 and (1 + 104) × 2 = 210; indices (0, 0) give 32 × 4 = 128.
     */
    @JvmStatic fun mp3FrameLength(mpegVersionIdx: Int, frameLayoutIdx: Int): Int {
        val bitrateIdx = frameLayoutIdx / 2
        if (mpegVersionIdx < 0 || mpegVersionIdx >= 3 || frameLayoutIdx < 0 || bitrateIdx >= 19) return -1
        val version = sampleRates[mpegVersionIdx]
        val bitrate = bitrateTable[bitrateIdx]
        return when (version) {
            32000 -> bitrate * 3 * 2
            44100 -> {
                val tableVal = frameSizeTable[bitrateIdx]
                (frameLayoutIdx % 2 + tableVal) * 2
            }
            else -> bitrate * 2 * 2
        }
    }

    /**
     * Maps a KClass to its Java class, replacing each primitive with its boxed wrapper, e.g. Int's
     * primitive int becomes java.lang.Integer; non-primitive classes are returned unchanged.
     */
    @JvmStatic fun toBoxedClass(kClass: KClass<*>): Class<*> {
        // The cast throws ClassCastException for any KClass implementation that is not a
        // ClassBasedDeclarationContainer.
        val jClass = (kClass as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass
        return if (jClass.isPrimitive) {
            when (jClass.name) {
                "byte" -> java.lang.Byte::class.java
                "short" -> java.lang.Short::class.java
                "int" -> java.lang.Integer::class.java
                "long" -> java.lang.Long::class.java
                "float" -> java.lang.Float::class.java
                "double" -> java.lang.Double::class.java
                "boolean" -> java.lang.Boolean::class.java
                "char" -> java.lang.Character::class.java
                "void" -> java.lang.Void::class.java
                else -> jClass
            }
        } else {
            jClass
        }
    }

    /**
     * Replaces, rather than stacks, spans of the same class. Only existing spans with exactly this
     * start, end and SPAN_EXCLUSIVE_EXCLUSIVE flag are removed, so spans that overlap or use other
     * flags stay.
     */
    @JvmStatic fun setUniqueSpan(editable: SpannableStringBuilder, span: Any, start: Int, end: Int) {
        val existingSpans = editable.getSpans(start, end, span::class.java)
        for (existing in existingSpans) {
            if (editable.getSpanStart(existing) == start &&
                editable.getSpanEnd(existing) == end &&
                editable.getSpanFlags(existing) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
                editable.removeSpan(existing)
            }
        }
        editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Builds gRPC request headers in insertion order via LinkedHashMap. Plain text headers come
     * first, then several binary protobuf messages that are Base64-encoded into "-bin" headers.
     * Device values come from DeviceProfiles and the buvid from BuvidManager, falling back to
     * "WEB1".
     */
    @JvmStatic fun buildGrpcMetadata(token: String?): Map<String, String> {
        val metadata = LinkedHashMap<String, String>()
        // A null or blank token is replaced by the literal "invalid", so the authorization header
        // and the metadata message are always present.
        val safeToken = if (!token.isNullOrBlank()) token else "invalid"
        
        metadata["Content-Type"] = "application/grpc"
        metadata["te"] = "trailers"
        metadata["authorization"] = "identify_v1 $safeToken"
        metadata["user-agent"] = DeviceProfiles.getUserAgent()

        metadata["app_build_inner"] = "9080300"
        metadata["app_build"] = "9080300"
        metadata["mobi_app"] = "android"
        metadata["app_ver"] = "9.8.0"
        metadata["device_build"] = DeviceProfiles.getDeviceProfile().buildId
        metadata["device_model"] = DeviceProfiles.getDeviceProfile().model

        // ProtoWriter.writeString takes (value, field) while writeVarint and writeInt64 take
        // (field, value); the numbers passed are protobuf field numbers.
        val metadataWriter = ProtoWriter(19)
        metadataWriter.writeString(safeToken, 1)
        metadataWriter.writeString("android", 2)
        metadataWriter.writeVarint(4, 9080300)
        metadataWriter.writeString(DeviceProfiles.getDeviceProfile().channel, 5)
        metadataWriter.writeString(BuvidManager.buvid3 ?: "WEB1", 6)
        metadataWriter.writeString("android", 7)
        // NO_WRAP keeps each Base64 value on one line, since a header value cannot contain line
        // breaks.
        metadata["x-bili-metadata-bin"] = android.util.Base64.encodeToString(metadataWriter.toByteArray(), android.util.Base64.NO_WRAP)

        val deviceWriter = ProtoWriter(19)
        deviceWriter.writeVarint(1, 1)
        deviceWriter.writeVarint(2, 9080300)
        deviceWriter.writeString(BuvidManager.buvid3 ?: "WEB1", 3)
        deviceWriter.writeString("android", 4)
        deviceWriter.writeString("android", 5)
        deviceWriter.writeString(DeviceProfiles.getDeviceProfile().channel, 7)
        deviceWriter.writeString(DeviceProfiles.getDeviceProfile().model, 9)
        deviceWriter.writeString(DeviceProfiles.getDeviceProfile().androidVersion, 10)
        deviceWriter.writeString("9.8.0", 13)
        // The device message embeds the current time, so two calls never produce identical device
        // headers.
        deviceWriter.writeInt64(15, System.currentTimeMillis())
        metadata["x-bili-device-bin"] = android.util.Base64.encodeToString(deviceWriter.toByteArray(), android.util.Base64.NO_WRAP)

        val networkWriter = ProtoWriter(19)
        networkWriter.writeVarint(1, 1)
        metadata["x-bili-network-bin"] = android.util.Base64.encodeToString(networkWriter.toByteArray(), android.util.Base64.NO_WRAP)

        // Both locale fields hold a nested message built separately, then embedded as
        // length-delimited bytes through writeMessage.
        val localeWriter = ProtoWriter(19)
        val locWriter1 = ProtoWriter(19)
        locWriter1.writeString("zh", 1)
        locWriter1.writeString("CN", 3)
        localeWriter.writeMessage(1, locWriter1.toByteArray())
        val locWriter2 = ProtoWriter(19)
        locWriter2.writeString("zh", 1)
        locWriter2.writeString("CN", 3)
        localeWriter.writeMessage(2, locWriter2.toByteArray())
        localeWriter.writeString("Asia/Shanghai", 4)
        metadata["x-bili-locale-bin"] = android.util.Base64.encodeToString(localeWriter.toByteArray(), android.util.Base64.NO_WRAP)

        val fawkesWriter = ProtoWriter(19)
        fawkesWriter.writeString("android64", 1)
        fawkesWriter.writeString("prod", 2)
        fawkesWriter.writeString("112233ab", 3)
        metadata["x-bili-fawkes-req-bin"] = android.util.Base64.encodeToString(fawkesWriter.toByteArray(), android.util.Base64.NO_WRAP)

        return metadata
    }

    /**
     * Posts one gRPC unary request to app.bilibili.com plus path and returns body bytes, the HTTP
     * code and the status headers. Any exception is logged and turned into null, and the
     * connection is always disconnected.
     */
    @JvmStatic fun grpcUnaryCall(path: String, token: String?, body: ByteArray): UnaryResponse? {
        var connection: HttpURLConnection? = null
        try {
            val url = URL("https://app.bilibili.com$path")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 8_000
            conn.readTimeout = 15_000
            conn.doOutput = true
            // Identity encoding keeps the response bytes in raw gRPC framing, which
            // parseGrpcFrames reads directly.
            conn.setRequestProperty("Accept-Encoding", "identity")
            
            for ((key, value) in buildGrpcMetadata(token)) {
                conn.setRequestProperty(key, value)
            }
            connection = conn
            
            // Each gRPC message needs a 5-byte prefix of a compression flag (0 here) and a
            // big-endian length, e.g. a 300-byte body is prefixed 00 00 00 01 2C.
            val frame = ByteArray(5 + body.size)
            frame[0] = 0
            frame[1] = ((body.size ushr 24) and 255).toByte()
            frame[2] = ((body.size ushr 16) and 255).toByte()
            frame[3] = ((body.size ushr 8) and 255).toByte()
            frame[4] = (body.size and 255).toByte()
            System.arraycopy(body, 0, frame, 5, body.size)
            
            connection.outputStream.use {
                it.write(frame)
            }
            
            val code = connection.responseCode
            // Non-2xx responses are still read, from errorStream; a null stream yields an empty
            // body instead of an exception.
            val inputStream = if (code in 200..299) connection.inputStream else connection.errorStream
            val responseBytes = inputStream?.use { stream -> CommonUtils.readAllBytes(stream) } ?: ByteArray(0)
            
            val messageBytes = parseGrpcFrames(responseBytes)
            // Status is read from response headers; a missing header becomes an empty string
            // rather than null.
            val grpcStatus = connection.getHeaderField("grpc-status") ?: ""
            val grpcMessage = connection.getHeaderField("grpc-message") ?: ""
            val biliStatus = connection.getHeaderField("bili-status-code") ?: ""
            
            return UnaryResponse(messageBytes, code, grpcStatus, grpcMessage, biliStatus)
        } catch (e: Exception) {
            android.util.Log.e("BilibiliGrpcClient", "gRPC unary request failed: $path", e)
            return null
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Concatenates the payloads of consecutive uncompressed gRPC frames. Reading stops at the
     * first header whose declared length is negative or runs past the end, so a truncated trailing
     * frame is dropped silently.
     */
    @JvmStatic fun parseGrpcFrames(bytes: ByteArray): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        var offset = 0
        while (offset + 5 <= bytes.size) {
            val compressed = (bytes[offset].toInt() and 255) != 0
            // The four pre-incremented reads assemble the big-endian length, e.g. bytes 00 00 00
            // 00 03 61 62 63 yield length 3 and output "abc"; a length with its top bit set
            // becomes negative.
            val length = ((bytes[++offset].toInt() and 255) shl 24) or
                         ((bytes[++offset].toInt() and 255) shl 16) or
                         ((bytes[++offset].toInt() and 255) shl 8) or
                         (bytes[++offset].toInt() and 255)
            // Moves offset past the last length byte to the first payload byte, so offset + length
            // is the exact end of this frame.
            offset++
            if (length < 0 || offset + length > bytes.size) break
            // Compressed frames are skipped.
            if (!compressed) {
                out.write(bytes, offset, length)
            }
            offset += length
        }
        return out.toByteArray()
    }

    /**
     * Accepts exactly Character.MIN_RADIX..MAX_RADIX inclusive, and the message prints that range.
     */
    @JvmStatic
    fun checkRadix(radix: Int) {
        if (radix !in Character.MIN_RADIX..Character.MAX_RADIX) {
            throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(Character.MIN_RADIX, Character.MAX_RADIX)}")
        }
    }

    /**
     * Only indices below size are checked, so nulls after that point pass; the first null found
     * throws with its index.
     */
    @JvmStatic fun checkNotNullElements(size: Int, array: Array<out Any?>) {
        for (i in 0 until size) {
            if (array[i] == null) {
                throw NullPointerException("at index $i")
            }
        }
    }

    /**
     * Throws IllegalArgumentException naming the value when it is negative; zero passes.
     */
    @JvmStatic fun checkNonNegative(value: Long, name: String) {
        if (!(value >= 0L)) {
            throw IllegalArgumentException("$name ($value) must be >= 0")
        }
    }

    /**
     * Returns a BitReader over the input unchanged when its first byte is one of four listed
     * values. Otherwise it works on a copy, optionally swapping each byte pair, and repacks 14-bit
     * words when the header byte is 31. The input array is never modified on that path.
     */
    @JvmStatic fun decompressBitstream(data: ByteArray): BitReader {
        val firstByte = data[0].toInt()
        if (firstByte != 127 && firstByte != 100 && firstByte != 64 && firstByte != 113) {
            var buffer = data.copyOf()
            val secondByte = buffer[0].toInt()
            // secondByte reads index 0 of the copy, which is the same byte as firstByte; for five
            // listed values every adjacent byte pair is swapped, and an odd final byte stays in
            // place.
            if (secondByte == -2 || secondByte == -1 || secondByte == 37 || secondByte == -14 || secondByte == -24) {
                var i = 0
                while (i < buffer.size - 1) {
                    val temp = buffer[i]
                    buffer[i] = buffer[i + 1]
                    buffer[i + 1] = temp
                    i += 2
                }
            }
            
            val reader = BitReader(buffer.size, buffer)
            val headerByte = buffer[0].toInt()
            
            // Repack 14-bit words (2 padding bits per 16) into a contiguous bitstream.
            if (headerByte == 31) {
                 // A second reader over the same buffer reads each 16-bit group as 2 skipped bits
                 // plus 14 payload bits, while the first reader writes those 14 bits back-to-back.
                 val bitsRemainingCheck = BitReader(buffer.size, buffer)
                 while (bitsRemainingCheck.bitsLeft() >= 16) {
                    bitsRemainingCheck.skipBits(2)
                    val x = bitsRemainingCheck.readBits(14) and 16383
                    
                    val bitOffset = reader.bitOffset
                    // The 14 bits are split into the part that fits in the current byte, middle
                    // whole bytes, and a final partial byte. Masks keep the existing bits around
                    // each written field, and reader.skipBits(14) then moves the write position.
                    var remainingBits = minOf(8 - bitOffset, 14)
                    val currentBytePos = reader.bytePosition
                    
                    val maskLeft = 0xFF00 shr bitOffset
                    val shift1 = 8 - bitOffset - remainingBits
                    val maskRight = (1 shl shift1) - 1
                    
                    val currentVal = reader.buffer[currentBytePos].toInt() and (maskLeft or maskRight)
                    reader.buffer[currentBytePos] = currentVal.toByte()
                    
                    val shiftVal = 14 - remainingBits
                    reader.buffer[currentBytePos] = (currentVal or ((x ushr shiftVal) shl shift1)).toByte()
                    
                    var currentPos = currentBytePos + 1
                    remainingBits = 14 - remainingBits
                    
                    while (remainingBits > 8) {
                        reader.buffer[currentPos] = (x ushr (remainingBits - 8)).toByte()
                        currentPos++
                        remainingBits -= 8
                    }
                    
                    val remainingShift = 8 - remainingBits
                    reader.buffer[currentPos] = (reader.buffer[currentPos].toInt() and ((1 shl remainingShift) - 1)).toByte()
                    
                    val mask2 = (1 shl remainingBits) - 1
                    reader.buffer[currentPos] = (reader.buffer[currentPos].toInt() or ((x and mask2) shl remainingShift)).toByte()
                    
                    reader.skipBits(14)
                    reader.checkInvariants()
                }
            }
            
            // The reader is reset over the whole buffer so decoding starts from bit 0 of the
            // repacked data.
            reader.reset(buffer.size, buffer)
            return reader
        }

        return BitReader(data.size, data)
    }

    /**
     * Without the extra flag, the label comes from the codec profile for the quality id, falling
     * back to "<quality>P". With the flag, a resolution label is derived from the height and
     * wrapped in the localized quality_hdr_compatible string.
     */
    @JvmStatic fun formatQualityLabel(info: StreamInfo): String {
        if (!info.extra) {
            val profile = CodecFactory.getProfile(info.quality)
            return profile?.label ?: "${info.quality}P"
        }

        // The wrapped locale context is created once and cached in AppContextHolder.localContext,
        // so later calls reuse it.
        val localContext = AppContextHolder.localContext
            ?: LocaleUtils2.wrapContext(AppContextHolder.appContext).also { AppContextHolder.localContext = it }

        val h = info.height
        // Thresholds round down to a named tier, e.g. height 1440 gives "1080P" and 600 gives
        // "480P"; heights below 480 print as-is, so 360 gives "360P", and 0 or negative heights
        // use the quality_unknown string.
        val pLabel: String = when {
            h >= 4320 -> "8K"
            h >= 2160 -> "4K"
            h >= 1080 -> "1080P"
            h >= 720 -> "720P"
            h >= 480 -> "480P"
            h > 0 -> "${h}P"
            else -> localContext.getString(R.string.quality_unknown)
        }

        return localContext.getString(R.string.quality_hdr_compatible, pLabel)
    }

    /**
     * Walks the parent chain by identity; a view is not counted as its own descendant, so passing
     * the same view twice returns false.
     */
    @JvmStatic fun isDescendantOf(child: android.view.View, parent: android.view.View): Boolean {
        var current = child.parent
        while (current != null) {
            if (current === parent) {
                return true
            }
            current = current.parent
        }
        return false
    }

    /**
     * Combines both JDK checks so non-breaking spaces, which isWhitespace rejects but isSpaceChar
     * accepts, also count as blank.
     */
    @JvmStatic fun isWhitespaceOrSpace(ch: Char): Boolean {
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch)
    }
}
