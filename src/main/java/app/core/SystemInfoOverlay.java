/*
 * Optional on-screen readout of process CPU use, app memory, available system memory and, when
 * enabled, per-core frequencies, read from /proc and /sys files. refresh cancels any pending
 * update and hides the text, then, only if the show_memory_info preference is on, creates the
 * TextView in the container once, shows it, fills it and posts a ScheduledTask on the main-thread
 * Handler after 500 ms. updateStats builds the text, using lastCpuTicks and lastSampleTimeMs from
 * the previous call so CPU use is a rate over time.
 */
package app.core;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SystemInfoOverlay {
    /**
     * CPU ticks (user plus system) and wall time of the previous sample; both start at 0, so the
     * first updateStats call shows no CPU line.
     */
    public long lastCpuTicks;
    public long lastSampleTimeMs;
    public ScheduledTask updateTask;
    public TextView infoView;
    public final LinearLayout container;
    /**
     * Bound to the main Looper, so posted updates run on the UI thread that owns the TextView.
     */
    public final Handler handler;

    public SystemInfoOverlay(LinearLayout linearLayout) {
        this.container = linearLayout;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns group 1 of the first match of the pattern built from key, as a long, or 0 when there
     * is no match or the group is not a valid number.
     */
    public static final long parseMemInfoValue(String text, String key) {
        String patternString = key.concat("");
        UtilsKt.checkParameterIsNotNull("pattern", patternString);
        Pattern pattern = Pattern.compile(patternString);
        UtilsKt.checkNotNullParam("compile(...)", pattern);
        Matcher matcher = pattern.matcher(text);
        UtilsKt.checkNotNullParam("matcher(...)", matcher);
        RegexMatch match = RegexFinder.find(matcher, 0, text);
        if (match != null) {
            String value = (String) match.getGroups().get(1);
            Long parsed = value != null ? NumberParser.toLongOrNull(value) : null;
            if (parsed != null) {
                return parsed.longValue();
            }
            return 0L;
        }
        return 0L;
    }

    public final void refresh() {
        boolean enabled;
        ScheduledTask heartbeatRunnable = this.updateTask;
        // Cancels the queued task first so a repeated refresh does not leave the previous one
        // posted.
        if (heartbeatRunnable != null) {
            this.handler.removeCallbacks(heartbeatRunnable);
        }
        this.updateTask = null;
        TextView textView = this.infoView;
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        AppPrefs prefs = AppPrefs.INSTANCE;
        if (!AppPrefs.getBoolPref("show_memory_info", false)) {
            enabled = false;
        } else {
            enabled = true;
        }
        if (!enabled) {
            return;
        }
        if (this.updateTask == null) {
            if (!AppPrefs.getBoolPref("show_memory_info", false)) {
                return;
            }
            if (this.infoView == null) {
                LinearLayout linearLayout = this.container;
                int screenWidth = AppContextHolder.screenWidthPx;
                // The screen width must already be known, since the padding scales with it against
                // a 960 px width.
                if (screenWidth <= 0) {
                    throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
                }
                TextView textView2 = new TextView(linearLayout.getContext());
                // -256 is opaque yellow (0xFFFFFF00) and Integer.MIN_VALUE is half-transparent
                // black (0x80000000).
                textView2.setTextColor(-256);
                textView2.setBackgroundColor(Integer.MIN_VALUE);
                textView2.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
                ViewUtils.setTextSize(14.0f, textView2);
                textView2.setLineSpacing(0.0f, 0.85f);
                // e.g. a 1920 px wide screen gives 2 × 2.0 = 4 px of padding on every side.
                int padding = (int) (2 * (screenWidth / 960.0f));
                textView2.setPadding(padding, padding, padding, padding);
                // Not focusable, so the readout never takes focus from other views.
                textView2.setFocusable(false);
                textView2.setFocusableInTouchMode(false);
                // -2 is WRAP_CONTENT for both width and height.
                linearLayout.addView(textView2, new LinearLayout.LayoutParams(-2, -2));
                this.infoView = textView2;
            }
            TextView textView3 = this.infoView;
            if (textView3 != null) {
                textView3.setVisibility(View.VISIBLE);
            }
            // Fills the text immediately rather than waiting for the first delayed run.
            updateStats();
            ScheduledTask task = new ScheduledTask(3, this);
            this.updateTask = task;
            this.handler.postDelayed(task, 500L);
        }
    }

    public final void updateStats() {
        // Each file read has its own catch, so one failure drops only that part of the text; the
        // outer catch keeps any other failure from reaching the caller.
        try {
            StringBuilder builder = new StringBuilder();
            try {
                String stat = FileHelper.readText(new File("/proc/self/stat"), TextCharsets.utf8);
                // Starts after the closing parenthesis of the command name so spaces inside the
                // name cannot shift the fields.
                String fieldsText = stat.substring(StringUtils2.indexOf(stat, ')', 0, 2) + 2);
                UtilsKt.checkNotNullParam("substring(...)", fieldsText);
                List fields = StringUtils2.split(fieldsText, new char[]{' '});
                // Fields 11 and 12 of the remainder are utime and stime, fields 14 and 15 of the
                // full stat line; unparsable values count as 0.
                Long userTicks = NumberParser.toLongOrNull((String) fields.get(11));
                long longValue = userTicks != null ? userTicks.longValue() : 0L;
                Long systemTicks = NumberParser.toLongOrNull((String) fields.get(12));
                long cpuTicks = longValue + (systemTicks != null ? systemTicks.longValue() : 0L);
                long currentTimeMillis = System.currentTimeMillis();
                long lastSampleTimeMs = this.lastSampleTimeMs;
                long lastCpuTicks = this.lastCpuTicks;
                long elapsedMs = currentTimeMillis - lastSampleTimeMs;
                // Needs a previous sample and positive elapsed time. Ticks are taken as 1/100 s;
                // e.g. 50 ticks over 1000 ms gives 0.5 s / 1 s × 100 = 50%, and more than one busy
                // core can exceed 100%.
                if (lastSampleTimeMs > 0L && lastCpuTicks > 0L && elapsedMs > 0L) {
                    // process CPU usage since the previous sample, in percent
                    double cpuPercent = (double) (cpuTicks - lastCpuTicks) / 100.0 / ((double) elapsedMs / 1000.0) * 100.0;
                    builder.append(String.format("CPU %5d%%", Arrays.copyOf(new Object[]{Integer.valueOf((int) cpuPercent)}, 1)));
                    AppPrefs prefs = AppPrefs.INSTANCE;
                    if (AppPrefs.getBoolPref("show_app_cpu", false)) {
                        int cores = Runtime.getRuntime().availableProcessors();
                        Object[] objArr = new Object[2];
                        // Average share per core; e.g. 150% on 4 cores gives (int) 37.5 = 37.
                        objArr[0] = Integer.valueOf((int) (cpuPercent / cores));
                        objArr[1] = Integer.valueOf(cores);
                        builder.append(String.format("", Arrays.copyOf(objArr, 2)));
                    }
                }
                // Stored on every successful read, including the first, so the next call has a
                // baseline.
                this.lastCpuTicks = cpuTicks;
                this.lastSampleTimeMs = currentTimeMillis;
            } catch (Exception e) {
            }
            try {
                // Field 1 of /proc/self/statm is resident pages, taken as 4096 bytes each; e.g.
                // 25600 pages × 4096 / 1048576 = 100 M.
                Integer residentPages = NumberParser.toIntOrNull((String) StringUtils2.split(FileHelper.readText(new File("/proc/self/statm"), TextCharsets.utf8), new char[]{' '}).get(1));
                builder.append(String.format("\nAPP %5dM", Arrays.copyOf(new Object[]{Integer.valueOf((residentPages != null ? residentPages.intValue() : 0) * 4096 / 1048576)}, 1)));
            } catch (Exception e) {
            }
            try {
                String memInfo = FileHelper.readText(new File("/proc/meminfo"), TextCharsets.utf8);
                long available = parseMemInfoValue(memInfo, "MemAvailable");
                // A missing or zero MemAvailable falls back to adding other counters, including
                // Buffers and Cached.
                if (available == 0L) {
                    long freeAndBuffers = parseMemInfoValue(memInfo, "") + parseMemInfoValue(memInfo, "Buffers");
                    available = parseMemInfoValue(memInfo, "Cached") + freeAndBuffers;
                }
                // /proc/meminfo values are in kB, so dividing by 1024 gives MB.
                builder.append(String.format("", Arrays.copyOf(new Object[]{Long.valueOf(available / 1024)}, 1)));
            } catch (Exception e) {
            }
            AppPrefs prefs = AppPrefs.INSTANCE;
            if (AppPrefs.getBoolPref("show_core_freq", false)) {
                // One try wraps the whole loop, so a failing read skips all cores after it.
                try {
                    int cores = Runtime.getRuntime().availableProcessors();
                    // Reads each core's current scaling frequency in kHz and divides by 1000 for
                    // MHz; a core without the file shows 0.
                    for (int core = 0; core < cores; core++) {
                        File file = new File("/sys/devices/system/cpu/cpu" + core + "/cpufreq/scaling_cur_freq");
                        int freqMhz;
                        if (file.exists()) {
                            Integer freqKhz = NumberParser.toIntOrNull(StringUtils2.trim(FileHelper.readText(file, TextCharsets.utf8)).toString());
                            freqMhz = (freqKhz != null ? freqKhz.intValue() : 0) / 1000;
                        } else {
                            freqMhz = 0;
                        }
                        builder.append(String.format("" + core + "", Arrays.copyOf(new Object[]{Integer.valueOf(freqMhz)}, 1)));
                    }
                } catch (Exception e) {
                }
            }
            TextView infoView = this.infoView;
            if (infoView != null) {
                String text = builder.toString();
                UtilsKt.checkNotNullParam("toString(...)", text);
                // strip leading newlines
                char[] trimChars = {'\n'};
                // Skips leading newlines, so the APP line does not start with a blank line when
                // the CPU line was left out; all-newline or empty text becomes empty.
                int length = text.length();
                int start = 0;
                CharSequence trimmed;
                while (true) {
                    if (start >= length) {
                        trimmed = "";
                        break;
                    }
                    if (!ArrayUtils.contains(trimChars, text.charAt(start))) {
                        trimmed = text.subSequence(start, text.length());
                        break;
                    }
                    start++;
                }
                infoView.setText(trimmed.toString());
            }
        } catch (Exception e) {
        }
    }
}
