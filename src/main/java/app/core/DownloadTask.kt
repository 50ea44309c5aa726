package app.core

import android.util.Log
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLongArray

/**
 * One candidate of [InstallerHelper.downloadValidatedApk]'s race: downloads [url] to [out] and
 * returns the file, or null when it failed, was cancelled or another candidate already won.
 * While bytes arrive, the candidate with the most bytes so far is shown as the source
 * ([onAttempt]); the first to finish becomes the winner and reports the final 100%.
 */
class DownloadTask(
    private val url: String,
    private val out: File,
    private val expectedSize: Long,
    private val reporter: (String, Int) -> Unit,
    private val index: Int,
    private val cancel: ItemSource,
    private val stop: AtomicBoolean,
    private val winnerIndex: AtomicInteger,
    private val candidateBytes: AtomicLongArray,
    private val startTime: Long,
    private val ui: Any,
    private val candidateCount: Int,
    private val onAttempt: ValueTransform,
    private val urls: List<String>,
) : Callable<File?> {

    override fun call(): File? {
        // A raised stop flag (a winner was taken) ends every other candidate at its next read.
        val stopped = { stop.get() || cancel.invoke() == true }
        if (stopped()) return null
        val file = InstallerHelper.downloadCandidate(url, out, expectedSize, stopped, reporter) { bytes ->
            synchronized(ui) {
                val before = leader()
                candidateBytes.set(index, bytes)
                if (before != index && leader() == index) onAttempt.invoke(urls[index])
            }
        } ?: return null
        if (winnerIndex.compareAndSet(-1, index)) {
            Log.w("UpdateChecker", "candidate $index finished first in ${System.currentTimeMillis() - startTime}ms: $url")
            onAttempt.invoke(url)
            reporter(url, 1000)
        }
        return file
    }

    /** The index with the most bytes so far, -1 while none has any. */
    private fun leader(): Int {
        var best = -1
        var bestBytes = 0L
        for (i in 0 until candidateCount) {
            val b = candidateBytes.get(i)
            if (b > bestBytes) {
                best = i
                bestBytes = b
            }
        }
        return best
    }
}
