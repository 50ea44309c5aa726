/*
 * Applies usage statistics to a UsageView. In mode 0, invoke takes a StatsSnapshot and totals the
 * days in the selected range, where range 1 means today only, then fills the summary cards. It
 * then shows either today's calendar, session bar and trend chart, or the per-day range charts,
 * and finally reschedules the periodic refresh. Any other mode takes a day id, stores it as the
 * selected label unless it is today, and asks the owner to reload. Both paths return
 * MediaHelper.UNIT.
 */
package app.core;

import android.os.Handler;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public final class UsageStatsUpdater implements ValueTransform {
    public final int mode;
    public final UsageView owner;

    public UsageStatsUpdater(UsageView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        int mode = this.mode;
        UsageView owner = this.owner;
        switch (mode) {
            case 0: {
                StatsSnapshot snap = (StatsSnapshot) value;
                UtilsKt.checkParameterIsNotNull("snap", snap);
                Runnable updateTask = owner.updateTask;
                Handler handler = owner.handler;
                UsageChartView2 dailyTrafficChart = owner.dailyTrafficChart;
                UsageChartView2 dayChart = owner.dayChart;
                UsageChartView trendChart = owner.trendChart;
                UsageChartView3 sessionBar = owner.sessionBar;
                ArrayList days = snap.days;
                boolean detailedMetricsOn = snap.detailedMetricsOn;
                DayStats today = snap.today;
                // Days are sorted with a SortComparator before any slicing, so takeLast picks the
                // final entries in that order.
                List sortedDays = CollectionUtils.sortedWith(days, new SortComparator(28));
                int range = owner.range;
                boolean showToday = range == 1;
                // Range 1 uses only today's record; any other range takes the last range entries
                // of the sorted days, so range 7 over 30 days keeps the final 7.
                List displayDays = showToday ? UtilsKt.singletonListOf(today) : CollectionUtils.takeLast(range, sortedDays);
                UsageTotals totals;
                // An empty selection produces all-zero totals.
                if (displayDays.isEmpty()) {
                    totals = new UsageTotals(0L, 0L, 0L, 0L, 0L, 0.0f, 0.0f, 0L, 0L);
                } else {
                    long playbackMs = 0L;
                    long nonPlaybackMs = 0L;
                    long idleMs = 0L;
                    long downloadBytes = 0L;
                    long uploadBytes = 0L;
                    long memPeakBytes = 0L;
                    long memSum = 0L;
                    int cpuSamples = 0;
                    int memSamples = 0;
                    float cpuSum = 0.0f;
                    float cpuPeak = 0.0f;
                    for (Object item : displayDays) {
                        DayStats day = (DayStats) item;
                        playbackMs += day.playbackMs;
                        nonPlaybackMs += day.nonPlaybackMs;
                        idleMs += day.idleMs;
                        downloadBytes += day.rxBytes;
                        uploadBytes += day.txBytes;
                        // Peaks take the maximum over all days. Averages pool the raw sums and
                        // sample counts across days, so each day is weighted by its sample count
                        // rather than by averaging the per-day averages.
                        if (day.maxCpuPercent > cpuPeak) {
                            cpuPeak = day.maxCpuPercent;
                        }
                        cpuSum += day.cpuPercentSum;
                        cpuSamples += day.sampleCount;
                        // The memory peak and sums carry the days' PSS kilobyte values; the memory
                        // card later divides by 1024 to print whole megabytes, so 524288 shows as
                        // 512M.
                        if (day.maxPssKb > memPeakBytes) {
                            memPeakBytes = day.maxPssKb;
                        }
                        memSum += day.pssSumKb;
                        memSamples += day.pssSampleCount;
                    }
                    // For example, a CPU sum of 300 over 4 samples plus 100 over 1 gives 400 / 5 =
                    // 80, not the per-day mean of 87.5. The memory average uses long division and
                    // truncates.
                    totals = new UsageTotals(playbackMs, nonPlaybackMs, idleMs, downloadBytes, uploadBytes, cpuPeak,
                            cpuSamples > 0 ? cpuSum / cpuSamples : 0.0f, memPeakBytes,
                            memSamples > 0 ? memSum / memSamples : 0L);
                }
                owner.playbackCard.setValue(owner.formatDuration(totals.playbackMs));
                owner.nonPlaybackCard.setValue(owner.formatDuration(totals.nonPlaybackMs));
                owner.idleCard.setValue(owner.formatDuration(totals.idleMs));
                owner.trafficCard.setValue("\u2193" + UsageView.formatBytes(totals.downloadBytes) + " " + " " + "\u2191" + UsageView.formatBytes(totals.uploadBytes));
                // The int casts truncate toward zero, so a 79.9 average prints as 79%.
                owner.cpuPeakCard.setValue(String.format("%d%% / %d%%", Arrays.copyOf(new Object[]{Integer.valueOf((int) totals.cpuPeak), Integer.valueOf((int) totals.cpuAverage)}, 2)));
                owner.memPeakCard.setValue(String.format("%dM / %dM", Arrays.copyOf(new Object[]{Long.valueOf(totals.memPeakBytes / 1024), Long.valueOf(totals.memAverageBytes / 1024)}, 2)));
                // 0 and 8 are View.VISIBLE and View.GONE. Today mode shows the today widgets and
                // hides the range widgets, and other ranges do the reverse.
                int todayVis = showToday ? 0 : 8;
                int rangeVis = showToday ? 8 : 0;
                owner.cardRow.setVisibility(todayVis);
                owner.rangeCardRow.setVisibility(rangeVis);
                if (!showToday) {
                    owner.playbackRangeCard.setValue(owner.formatDuration(totals.playbackMs));
                    owner.nonPlaybackRangeCard.setValue(owner.formatDuration(totals.nonPlaybackMs));
                    owner.downloadCard.setValue(UsageView.formatBytes(totals.downloadBytes));
                    owner.uploadCard.setValue(UsageView.formatBytes(totals.uploadBytes));
                }
                if (showToday) {
                    // The calendar marks only days with some playback or non-playback time, and
                    // its month span runs from the earliest such day to the current month.
                    ArrayList activeDays = new ArrayList();
                    for (Object element : sortedDays) {
                        DayStats it = (DayStats) element;
                        if (it.playbackMs + it.nonPlaybackMs > 0) {
                            activeDays.add(element);
                        }
                    }
                    ArrayList dayIds = new ArrayList(CollectionUtils.sizeOrDefault(activeDays, 10));
                    for (Object item : activeDays) {
                        dayIds.add(((DayStats) item).day);
                    }
                    Set dateSet = CollectionUtils.toSet(dayIds);
                    CalendarView cal = owner.stateChart;
                    cal.markedDates = dateSet;
                    TimeZone tz = cal.timeZone;
                    Calendar c = Calendar.getInstance(tz);
                    // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND,
                    // zeroed here in the calendar's time zone. Fields 1 and 2 are YEAR and the
                    // 0-based MONTH, hence the + 1.
                    c.set(11, 0);
                    c.set(12, 0);
                    c.set(13, 0);
                    c.set(14, 0);
                    cal.maxYear = c.get(1);
                    cal.maxMonth = c.get(2) + 1;
                    String earliestDate = null;
                    Iterator dateIterator = dateSet.iterator();
                    if (dateIterator.hasNext()) {
                        // This picks the smallest day id in natural String order. It matches the
                        // earliest date only when the ids sort chronologically as text.
                        Object minElem = dateIterator.next();
                        while (dateIterator.hasNext()) {
                            Object candidate = dateIterator.next();
                            int cmp = ((Comparable) minElem).compareTo(candidate);
                            if (cmp > 0) {
                                minElem = candidate;
                            }
                        }
                        earliestDate = (String) minElem;
                    }
                    if (earliestDate != null) {
                        Calendar ec = Calendar.getInstance(tz);
                        ec.setTimeInMillis(MediaHelper.parseDateId(earliestDate));
                        cal.minYear = ec.get(1);
                        cal.minMonth = ec.get(2) + 1;
                    } else {
                        // With no active days, the span collapses to the current month.
                        cal.minYear = cal.maxYear;
                        cal.minMonth = cal.maxMonth;
                    }
                    // year 0 means no month has been chosen yet, so the calendar opens on the
                    // latest month. Otherwise the chosen month is clamped into the allowed span
                    // through a single month index.
                    if (cal.year == 0) {
                        cal.year = cal.maxYear;
                        cal.month = cal.maxMonth;
                    } else {
                        int maxIdx = CalendarView.toMonthIndex(cal.maxYear, cal.maxMonth);
                        int minIdx = CalendarView.toMonthIndex(cal.minYear, cal.minMonth);
                        int idx = UtilsKt.coerceInInt(CalendarView.toMonthIndex(cal.year, cal.month), minIdx, maxIdx);
                        // The split inverts year * 12 + (month - 1); for example, index 30 gives
                        // year 2, month 7.
                        cal.year = idx / 12;
                        cal.month = (idx % 12) + 1;
                    }
                    cal.refreshDays();
                }
                sessionBar.setVisibility(todayVis);
                owner.trendTitle.setVisibility(todayVis);
                trendChart.setVisibility(todayVis);
                if (showToday) {
                    int[][] slots = today.slotStates;
                    String todayId = today.day;
                    int firstSlot = -1;
                    // The scan runs only when the day has exactly 288 five-minute slots (24 h x
                    // 12). Any other length leaves both ends at -1, the same as a day with no
                    // data.
                    if (slots.length == 288) {
                        int count = slots.length;
                        int idx = 0;
                        while (idx < count) {
                            int[] arr = slots[idx];
                            boolean empty = arr.length == 0;
                            if (!empty) {
                                firstSlot = idx;
                                break;
                            }
                            idx++;
                        }
                    }
                    int[][] slots2 = today.slotStates;
                    int lastSlot = -1;
                    if (slots2.length == 288) {
                        for (int i = slots2.length - 1; i >= 0; i--) {
                            if (slots2[i].length != 0) {
                                lastSlot = i;
                                break;
                            }
                        }
                    }
                    long todayDateMs = MediaHelper.parseDateId(todayId);
                    long nowMs = System.currentTimeMillis();
                    // currentSlot is the five-minute slot that now falls in. For example, 607
                    // minutes after the day start gives 607 / 5 = slot 121. A non-positive parsed
                    // date gives -1.
                    int currentSlot = todayDateMs <= 0 ? -1 : (int)((nowMs - todayDateMs) / 300000L);
                    boolean nowIsCurrent = currentSlot >= 0 && currentSlot < 288;
                    boolean hasData = firstSlot >= 0;
                    IntRange viewRange;
                    // With no recorded slot, the view shows the six slots up to now (slot 121
                    // gives 116..121), or the whole day when now lies outside it. With data, it
                    // spans from the first recorded slot to the later of the last recorded slot
                    // and now.
                    if (!hasData) {
                        if (nowIsCurrent) {
                            viewRange = new IntRange2(Math.max(0, currentSlot - 5), Math.min(287, currentSlot));
                        } else {
                            viewRange = new IntRange2(0, 287);
                        }
                    } else {
                        int s = firstSlot;
                        int e = nowIsCurrent ? Math.max(lastSlot, currentSlot) : lastSlot;
                        viewRange = new IntRange2(s, e);
                    }
                    long dateMs = MediaHelper.parseDateId(todayId);
                    int start = viewRange.start;
                    int end = viewRange.end;
                    sessionBar.slotStates = today.slotStates;
                    sessionBar.slotEnds = today.slotEnds;
                    // The session bar's currentSlot and lastSlot receive the view range's start
                    // and end, not the slot of the current time.
                    sessionBar.currentSlot = start;
                    sessionBar.lastSlot = end;
                    sessionBar.invalidate();
                    trendChart.samples = snap.todaySamples;
                    // Slots are converted back to epoch ms. Start slot 116 on a day beginning at D
                    // gives D + 34,800,000, and the end is exclusive, one slot past the range end.
                    trendChart.viewStart = (long) start * 300000L + dateMs;
                    trendChart.viewEnd = (long) (end + 1) * 300000L + dateMs;
                    trendChart.invalidate();
                }
                owner.daysTitle.setVisibility(rangeVis);
                dayChart.setVisibility(rangeVis);
                owner.dailyTrafficTitle.setVisibility(rangeVis);
                dailyTrafficChart.setVisibility(rangeVis);
                if (!showToday) {
                    // Both range charts receive the same list instance of the last range days.
                    List allDays = CollectionUtils.takeLast(owner.range, sortedDays);
                    dayChart.entries = allDays;
                    dayChart.invalidate();
                    dailyTrafficChart.entries = allDays;
                    dailyTrafficChart.invalidate();
                }
                owner.actionRow.setVisibility(todayVis);
                owner.detailOffButton.setText(owner.getContext().getString(detailedMetricsOn ? R.string.usage_action_detail_on : R.string.usage_action_detail_off));
                TextView textView = owner.idleButton;
                String string = owner.getContext().getString(R.string.usage_action_idle, AppPrefs.usageIdleThresholdSec());
                textView.setText(string);
                owner.hintView.setText(UsageView.formatBytes(snap.estimatedDiskBytes));
                owner.visibilityCallback.dispatch(!detailedMetricsOn);
                // The pending refresh is always cancelled first, so repeated snapshots never stack
                // timers. A new one is queued 10 s out only while the view is attached and
                // detailed metrics are on.
                handler.removeCallbacks(updateTask);
                if (owner.getAttached() && detailedMetricsOn) {
                    handler.postDelayed(updateTask, 10000L);
                }
                return MediaHelper.UNIT;
            }
            default: {
                String dayId = (String) value;
                UtilsKt.checkParameterIsNotNull("selectedId", dayId);
                String today = MediaHelper.formatTimestamp(System.currentTimeMillis());
                // Selecting today stores null, so today is represented by the absence of a label;
                // any other day id is kept as given before reloadData runs.
                owner.selectedLabel = dayId.equals(today) ? null : dayId;
                owner.reloadData();
                return MediaHelper.UNIT;
            }
        }
    }
}
