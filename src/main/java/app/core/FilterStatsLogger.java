/*
 * Collects per-item filter verdicts. Each recordItem call bumps running totals and writes one JSON
 * line to the log file. close flushes that log, writes one JSON summary of the totals to the
 * output file, and then passes the log's folder to MediaHelper.deleteOldDumps. The writer is
 * opened in the constructor, so items must be recorded before close. The counters are plain ints
 * with no locking.
 */
package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FilterStatsLogger implements AutoCloseable {
    public final File logFile;
    // 直接存储的输出目标文件
    public final File outputFile;
    public final String source;
    public final String label;
    public final int selectedCount;
    public final PrintWriter writer;
    /**
     * Five buckets for levels 1 to 5, indexed by level minus one.
     */
    public final int[] levelCounts;
    public int totalCount;
    public int blockedCount;
    public int passCount;

    public FilterStatsLogger(File logFile, File outputFile, String source, String label,
                             int selectedCount) throws FileNotFoundException, UnsupportedEncodingException {
        UtilsKt.checkParameterIsNotNull("label", label);
        this.logFile = logFile;
        this.outputFile = outputFile;
        this.source = source;
        this.label = label;
        this.selectedCount = selectedCount;
        // PrintWriter truncates an existing log file and throws FileNotFoundException if the file
        // cannot be opened.
        this.writer = new PrintWriter(logFile, "UTF-8");
        this.levelCounts = new int[5];
    }

    public final void close() {
        PrintWriter out = this.writer;
        File logFile = this.logFile;
        // Errors from closing the writer are swallowed, so the summary is still attempted.
        try {
            out.flush();
            out.close();
        } catch (Throwable ignored) {
        }

        try {
            JSONObject info = new JSONObject();
            info.put("source", this.source);
            info.put("label", this.label);
            info.put("selected", this.selectedCount);
            info.put("total", this.totalCount);
            info.put("blocked", this.blockedCount);
            info.put("pass", this.passCount);
            info.put("levels", new JSONArray(ArrayUtils.toList(this.levelCounts)));
            // The summary refers to the item log only by its file name, not its full path.
            info.put("items", logFile.getName());
            // 写入汇总信息文件
            CacheStore.writeText(this.outputFile, info.toString(), TextCharsets.utf8);
        } catch (Throwable ignored) {
        }

        // Runs whether or not the summary write succeeded.
        MediaHelper.deleteOldDumps(logFile.getParentFile());
    }

    public final void recordItem(double timeSec, Verdict verdict, String content) {
        int level = verdict.minBlockedLevel;
        boolean blocked = verdict.actualBlocked;

        UtilsKt.checkParameterIsNotNull("content", content);
        try {
            // Counters are updated before the JSON line is built, so a JSON failure swallowed
            // below still leaves the item counted.
            this.totalCount += 1;
            if (blocked) {
                this.blockedCount += 1;
            } else {
                this.passCount += 1;
            }
            // Levels outside 1..5, for example 0, count toward the totals but fall into no bucket.
            if (1 <= level && level < 6) {
                this.levelCounts[level - 1] += 1;
            }

            JSONObject info = new JSONObject();
            // Rounds to one decimal: 12.345 s becomes round(123.45) = 123, then 12.3.
            long roundedT = Math.round(timeSec * 10.0);
            double t = (double) roundedT / 10.0;
            info.put("t", t);
            info.put("l", level);
            // Short keys: t time, l level, b blocked as 1 or 0, r reasons, c content.
            info.put("b", blocked ? 1 : 0);
            info.put("r", verdict.reasons);
            info.put("c", content);

            this.writer.println(info.toString());
        } catch (Exception ignored) {
        }
    }
}
