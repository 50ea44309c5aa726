/*
 * Draws a line chart of metric samples over time: a five-line grid, then CPU, memory, download and
 * upload lines, then a legend that shows each series' peak. CPU and memory are each scaled to
 * their own peak. Download and upload share one peak so their heights compare. Callers set samples
 * and may set viewStart and viewEnd to fix the time window. Each draw recomputes all peaks.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.elvetix.bt.R;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

// 使用率图表视图（CPU、内存与网速折线图）
public final class UsageChartView extends View {
  public final Paint linePaint;
  public final Paint gridPaint;
  public final Paint labelPaint;
  /**
   * The first and last elements supply the default window ends.
   */
  public List samples = EmptyList.INSTANCE;
  public final float density;
  /**
   * Zero or less means the window follows the samples' own first or last time.
   */
  public long viewStart;
  public long viewEnd;

  public UsageChartView(final Context context) {
    super(context);
    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setStyle(Paint.Style.STROKE);
    gridPaint = new Paint();
    gridPaint.setColor(AppPrefs.INSTANCE.isLightTheme() ? 0x1F000000 : 0x33FFFFFF);
    gridPaint.setStrokeWidth(1f);
    labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    labelPaint.setColor(AppPrefs.INSTANCE.isLightTheme() ? 0x73000000 : 0xADFFFFFF);
    int screenWidth = AppContextHolder.screenWidthPx;
    if (screenWidth <= 0) {
      throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
    }
    // Sizes scale with screen width against a 960-pixel base: a 1920-pixel screen gives a factor
    // of 2 and 20-pixel label text.
    labelPaint.setTextSize(screenWidth / 960.0F * 10.0F);
    screenWidth = AppContextHolder.screenWidthPx;
    if (screenWidth <= 0) {
      throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
    }
    density = screenWidth / 960.0F;
  }

  /**
   * Formats a speed given in K/s. Zero or less yields 0K/s. At 1024 or more it switches to M with
   * one decimal, so 1536 gives 1.5M/s.
   */
  public static String formatSpeed(int v) {
    if (v <= 0) {
      return "0K/s";
    }
    if (v >= 1024) {
      return String.format("%.1fM/s", v / 1024.0);
    }
    return DrawableUtils.formatWithSuffix("K/s", v);
  }

  @Override
  public final void onDraw(final Canvas canvas) {
    float w = getWidth();
    float h = getHeight();
    float padApiLocal = density * 6.0F;
    float padBottom2Api = 14.0F * density;
    float padLocal = 0.0F;
    float chartH = h - padBottom2Api - padApiLocal;
    float chartW = w - padLocal;
    int i = 0;
    // Five lines at quarters of the chart height mark 0, 25, 50, 75 and 100 percent of each
    // series' peak.
    while (i < 5) {
      float y = padApiLocal + chartH * i / 4;
      canvas.drawLine(0.0F, y, w, y, gridPaint);
      i++;
    }
    // With fewer than two samples there is nothing to join; this return also keeps the
    // empty-iterator throws below from ever firing.
    if (samples.size() < 2) {
      canvas.drawText(getResources().getString(R.string.usage_chart_no_data), 0.0F, padApiLocal + chartH / 2, labelPaint);
      return;
    }
    long startTime = viewStart > 0 ? viewStart : ((MetricSample) CollectionsKt.first(samples)).timeMs;
    // The end stays at least one past the start so the x mapping never divides by zero; samples
    // all at time 1000 give an end of 1001.
    long endTime = viewEnd > 0 ? Math.max(viewEnd, startTime + 1) : Math.max(((MetricSample) CollectionsKt.last(samples)).timeMs, startTime + 1);
    Iterator cpuIterator = samples.iterator();
    if (!cpuIterator.hasNext()) {
      throw new NoSuchElementException();
    }
    float maxCpu = ((MetricSample) cpuIterator.next()).cpuPercent;
    while (cpuIterator.hasNext()) {
      maxCpu = Math.max(maxCpu, ((MetricSample) cpuIterator.next()).cpuPercent);
    }
    // Peaks are floored at 1 so normalization never divides by zero; an all-zero series then runs
    // along the bottom line.
    if (maxCpu < 1.0F) {
      maxCpu = 1.0F;
    }
    Iterator memIterator = samples.iterator();
    if (!memIterator.hasNext()) {
      throw new NoSuchElementException();
    }
    long maxMem = ((MetricSample) memIterator.next()).memoryKb;
    while (memIterator.hasNext()) {
      long mem = ((MetricSample) memIterator.next()).memoryKb;
      if (maxMem < mem) {
        maxMem = mem;
      }
    }
    if (maxMem < 1L) {
      maxMem = 1L;
    }
    Iterator rxIterator = samples.iterator();
    if (!rxIterator.hasNext()) {
      throw new NoSuchElementException();
    }
    int maxRxG = ((MetricSample) rxIterator.next()).rxKbps;
    while (rxIterator.hasNext()) {
      int rx = ((MetricSample) rxIterator.next()).rxKbps;
      if (maxRxG < rx) {
        maxRxG = rx;
      }
    }
    Iterator txIterator = samples.iterator();
    if (!txIterator.hasNext()) {
      throw new NoSuchElementException();
    }
    int maxTxG = ((MetricSample) txIterator.next()).txKbps;
    while (txIterator.hasNext()) {
      int tx = ((MetricSample) txIterator.next()).txKbps;
      if (maxTxG < tx) {
        maxTxG = tx;
      }
    }
    int maxSpeed = Math.max(maxRxG, maxTxG);
    if (maxSpeed < 1) {
      maxSpeed = 1;
    }
    float lineStroke = density * 1.5F;
    final float padding = padApiLocal;

    Paint paint = linePaint;

    paint.setStrokeWidth(lineStroke);

    // CPU 折线
    paint.setColor(0xFFE57373);
    long lastTimeMs = 0L;
    float prevX = -1.0F;
    float prevY = -1.0F;
    for (MetricSample sample : (List<MetricSample>) samples) {
      long t = sample.timeMs;
      float normCpu = sample.cpuPercent / maxCpu;
      // Time maps linearly onto the width: with start 0, end 60000 and chartW 600, a sample at
      // 30000 lands at x 300.
      float x = (t - startTime) * chartW / (endTime - startTime) + padLocal;
      // The clamped ratio is inverted because canvas y grows downward: a value equal to the peak
      // sits at the top padding, and zero sits at the chart bottom.
      float y = (1f - UtilsKt.coerceInFloat(normCpu, 0f, 1f)) * chartH + padding;
      // A prevX of -1 marks the first point. A gap of more than 15000 ms between neighbors leaves
      // a break instead of a joining segment.
      if (prevX >= 0 && (t - lastTimeMs) <= 15000L) {
        canvas.drawLine(prevX, prevY, x, y, paint);
      }
      prevX = x;
      prevY = y;
      lastTimeMs = t;
    }
    // 内存折线
    paint.setColor(0xFFBA68C8);
    // Each series resets its tracking so no segment joins one series' last point to the next
    // series' first.
    prevX = -1f;
    prevY = -1f;
    lastTimeMs = 0L;
    for (MetricSample prevSample : (List<MetricSample>) samples) {
      long t = prevSample.timeMs;
      float x = (t - startTime) * chartW / (endTime - startTime) + padLocal;
      float normMem = (float) prevSample.memoryKb / maxMem;
      float y = (1f - UtilsKt.coerceInFloat(normMem, 0f, 1f)) * chartH + padding;
      if (prevX >= 0 && (t - lastTimeMs) <= 15000L) {
        canvas.drawLine(prevX, prevY, x, y, paint);
      }
      prevX = x;
      prevY = y;
      lastTimeMs = t;
    }
    // 下载网速折线
    paint.setColor(0xFF81C784);
    prevX = -1f;
    prevY = -1f;
    lastTimeMs = 0L;
    for (MetricSample s : (List<MetricSample>) samples) {
      long t = s.timeMs;
      float normRx = (float) s.rxKbps / maxSpeed;
      float x = (t - startTime) * chartW / (endTime - startTime) + padLocal;
      float y = (1f - UtilsKt.coerceInFloat(normRx, 0f, 1f)) * chartH + padding;
      if (prevX >= 0 && (t - lastTimeMs) <= 15000L) {
        canvas.drawLine(prevX, prevY, x, y, paint);
      }
      prevX = x;
      prevY = y;
      lastTimeMs = t;
    }
    // 上传网速折线
    paint.setColor(0xFF4FC3F7);
    prevX = -1f;
    prevY = -1f;
    lastTimeMs = 0L;
    for (MetricSample s : (List<MetricSample>) samples) {
      long t = s.timeMs;
      float x = (t - startTime) * chartW / (endTime - startTime) + padLocal;
      float normTx = (float) s.txKbps / maxSpeed;
      float y = (1f - UtilsKt.coerceInFloat(normTx, 0f, 1f)) * chartH + padding;
      if (prevX >= 0 && (t - lastTimeMs) <= 15000L) {
        canvas.drawLine(prevX, prevY, x, y, paint);
      }
      prevX = x;
      prevY = y;
      lastTimeMs = t;
    }
    // 图例
    float legendY = h - density * 2.0F;
    float legendX = 0.0F;
    Resources res = getResources();
    // The CPU peak is truncated to an int for display, so 37.9 shows as 37.
    String cpuLabel = "CPU " + res.getString(R.string.usage_chart_peak_format, DrawableUtils.formatWithSuffix("%", (int) maxCpu));
    // 显示内存峰值：KB 转为 MB 或 GB
    double memMb = maxMem / 1024.0;
    String memStr = memMb >= 1024.0 ? String.format("%.1fG", memMb / 1024.0) : String.format("%.0fM", memMb);
    String memLabel = "MEM " + res.getString(R.string.usage_chart_peak_format, memStr);
    String rxLabel = "\u2193 " + res.getString(R.string.usage_chart_peak_format, formatSpeed(maxRxG));
    String txLabel = "\u2191 " + res.getString(R.string.usage_chart_peak_format, formatSpeed(maxTxG));
    SaveResult[] arr = {new SaveResult(cpuLabel, 0xFFE57373), new SaveResult(memLabel, 0xFFBA68C8), new SaveResult(rxLabel, 0xFF81C784), new SaveResult(txLabel, 0xFF4FC3F7)};
    List<SaveResult> entries = (List<SaveResult>) ListUtils.toList(arr);
    float x = legendX;
    for (SaveResult next : entries) {
      String label = (String) next.first;
      int color = ((Number) next.second).intValue();
      labelPaint.setColor(color);
      canvas.drawText(label, x, legendY, labelPaint);
      // Entries run left to right; each one advances by its measured width plus a gap of 8 density
      // units.
      x += labelPaint.measureText(label) + 8.0F * density;
    }
    // Restores the theme color, which the legend loop replaced, because a later draw uses this
    // paint for the no-data text.
    labelPaint.setColor(AppPrefs.INSTANCE.isLightTheme() ? 0x73000000 : 0xADFFFFFF);
  }
}
