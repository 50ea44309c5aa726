/*
 * Samples this process's CPU share, memory and per-uid network bytes. The previous readings are
 * kept in fields, so each call reports the change since the last one. snapshot reads CPU from the
 * process stat file and PSS from debug memory info, then samples receive and transmit traffic in
 * that order. resetBaseline sets the traffic starting points; without it, the first traffic sample
 * reports zero.
 */
package app.core;

import android.net.TrafficStats;
import android.os.Debug;

import java.io.File;
import java.util.List;

public final class UsageCounters {
   /**
    * -1 marks a byte count not yet read. A sample with no valid previous count reports a delta of
    * zero.
    */
   public long lastRxBytes = -1L;
   public long lastTxBytes = -1L;
   public final int uid = android.os.Process.myUid();
   public long cpuTotalJiffies;
   public long cpuSampleTime;
   public long rxSampleTime;
   public long txSampleTime;
   public long rxBaseline = -1L;
   public long txBaseline = -1L;
   public final int cpuCount;
   public final Debug.MemoryInfo memoryInfo;

   public UsageCounters() {
      int availableProcessors = Runtime.getRuntime().availableProcessors();
      // Kept at least 1 because the CPU share is divided by it.
      this.cpuCount = availableProcessors < 1 ? 1 : availableProcessors;
      this.memoryInfo = new Debug.MemoryInfo();
   }

   /**
    * The saved start value becomes the baseline only when start and running are non-negative and
    * the current count is not below running. With start 5000, running 8000 and current 9000, the
    * baseline stays 5000. With current 7000, the counter is taken as reset, and the baseline
    * restarts at 7000, or at 0 when the count is unreadable.
    */
   public final void resetBaseline(long startRx, long startTx, long runningRx, long runningTx) {
      int u = this.uid;
      long txNow = -1L;
      long rxNow = -1L;

      try {
         // TrafficStats reports -1 when the platform has no count, and an exception also leaves
         // -1.
         rxNow = TrafficStats.getUidRxBytes(u);
      } catch (Exception e) {
      }

      if (rxNow == -1L) {
         rxNow = -1L;
      }

      long t = -1L;

      try {
         t = TrafficStats.getUidTxBytes(u);
      } catch (Exception e) {
      }

      if (t != -1L) {
         txNow = t;
      }

      if (startRx >= 0L && rxNow >= runningRx && runningRx >= 0L) {
         this.rxBaseline = startRx;
         this.lastRxBytes = rxNow;
      } else {
         this.rxBaseline = rxNow >= 0L ? rxNow : 0L;
         this.lastRxBytes = rxNow;
      }

      if (startTx >= 0L && txNow >= runningTx && runningTx >= 0L) {
         this.txBaseline = startTx;
         this.lastTxBytes = txNow;
      } else {
         this.txBaseline = txNow >= 0L ? txNow : 0L;
         this.lastTxBytes = txNow;
      }

      // Both sample times restart now, so the next rate covers only the time after the reset.
      long n = System.currentTimeMillis();
      this.rxSampleTime = n;
      this.txSampleTime = n;
   }

   /**
    * Returns the bytes since the last sample and the rate in KB/s. An unreadable count returns
    * zeros and leaves the stored state untouched.
    */
   public final SaveResult sampleTrafficRate(boolean isRx) {
      int u = this.uid;
      long bytesNow = -1L;
      long f;
      if (isRx) {
         f = -1L;
         try {
            f = TrafficStats.getUidRxBytes(u);
         } catch (Exception e) {
         }

         if (f != -1L) {
            bytesNow = f;
         }
      } else {
         f = -1L;
         try {
            f = TrafficStats.getUidTxBytes(u);
         } catch (Exception e) {
         }

         if (f != -1L) {
            bytesNow = f;
         }
      }

      int speedKb = 0;
      if (bytesNow < 0L) {
         return new SaveResult(0L, 0);
      }

      long last;
      long sampleTime;
      if (isRx) {
         last = this.lastRxBytes;
         sampleTime = this.rxSampleTime;
      } else {
         last = this.lastTxBytes;
         sampleTime = this.txSampleTime;
      }

      long now = System.currentTimeMillis();
      long delta;
      // No previous count, or a count lower than the last one, gives a delta of zero instead of a
      // negative value.
      if (last >= 0L && bytesNow >= last) {
         delta = bytesNow - last;
      } else {
         delta = 0L;
      }

      // The counter went backwards, so the baseline restarts from the current value.
      if (last >= 0L && bytesNow < last) {
         if (isRx) {
            this.rxBaseline = bytesNow;
         } else {
            this.txBaseline = bytesNow;
         }
      }

      // The rate uses integer math: 204800 bytes over 2000 ms is 204800000 / 2000 = 102400
      // bytes/s, and / 1024 = 100 KB/s. Without a previous sample time, the rate stays 0.
      if (sampleTime > 0L) {
         long elapsed = now - sampleTime;
         if (elapsed > 0L) {
            speedKb = (int)(1000L * delta / elapsed / 1024L);
         }
      }

      if (isRx) {
         this.lastRxBytes = bytesNow;
         this.rxSampleTime = now;
      } else {
         this.lastTxBytes = bytesNow;
         this.txSampleTime = now;
      }

      return new SaveResult(delta, speedKb);
   }

   public final ProcessStatsSnapshot snapshot() {
      float cpuPct;
      try {
         String stat = FileHelper.readText(new File("/proc/self/stat"), TextCharsets.utf8);
         // The process name sits inside parentheses and may contain spaces, so the text is split
         // only after the closing parenthesis and the space that follows it.
         String afterName = stat.substring(StringUtils2.indexOfChar(stat, ')', 0, 2) + 2);
         List fields = StringUtils2.split(afterName, new char[]{' '});
         // utime and stime, counted from the first field after the process name
         String utimeStr = (String)ListUtils.getOrNull(11, fields);
         Long utimeValue;
         long utime;
         if (utimeStr != null && (utimeValue = NumberParser.parseLong(utimeStr)) != null) {
            utime = utimeValue;
         } else {
            utime = 0L;
         }

         String stimeStr = (String)ListUtils.getOrNull(12, fields);
         Long stimeValue;
         long stime;
         if (stimeStr != null && (stimeValue = NumberParser.parseLong(stimeStr)) != null) {
            stime = stimeValue;
         } else {
            stime = 0L;
         }

         long total = utime + stime;
         long now = System.currentTimeMillis();
         float cpuPctx = 0.0F;
         long lastTime = this.cpuSampleTime;
         // The formula assumes 100 jiffies per second. For example, 50 jiffies over 1000 ms on 4
         // CPUs gives 0.5 s / 1 s × 100 / 4 = 12.5 percent. The first call only records the
         // reading.
         if (lastTime > 0L && this.cpuTotalJiffies > 0L && now - lastTime > 0L) {
            long elapsed = now - lastTime;
            long dJ = total - this.cpuTotalJiffies;
            double num = dJ < 0L ? 0L : dJ;
            double dS = elapsed;
            cpuPctx = (float)(num / 100.0D / (dS / 1000.0D) * 100.0D / (double)this.cpuCount);
         }

         this.cpuTotalJiffies = total;
         this.cpuSampleTime = now;
         cpuPct = UtilsKt.coerceIn(cpuPctx, 0.0F, 100.0F);
      } catch (Exception e) {
         // A read or parse failure reports 0 and keeps the previous CPU sample.
         cpuPct = 0.0F;
      }

      long pssKb = 0L;
      Debug.MemoryInfo info = this.memoryInfo;

      try {
         Debug.getMemoryInfo(info);
         pssKb = info.getTotalPss();
      } catch (Exception e) {
      }

      SaveResult rx = this.sampleTrafficRate(true);
      long rxDelta = ((Number)rx.first).longValue();
      int rxSpeedKB = ((Number)rx.second).intValue();
      SaveResult tx = this.sampleTrafficRate(false);
      long txDelta = ((Number)tx.first).longValue();
      int txSpeedKB = ((Number)tx.second).intValue();
      return new ProcessStatsSnapshot(cpuPct, pssKb, rxDelta, txDelta, rxSpeedKB, txSpeedKB);
   }
}
