package app.core;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The live danmaku quality filter. Each message gets the lowest filter level that blocks it
 * (0: none) with the rules it broke, and is blocked when the chosen {@link #level} reaches that:
 * <ul>
 * <li>1 (tiny): a run of 8 or more of the same character ("spam").</li>
 * <li>2 (light): the same text again within 10 s ("repeat"), or a sender's fourth message
 * within 5 s ("burst").</li>
 * <li>3 (standard): only symbols, digits or one character repeated ("noise").</li>
 * <li>4 (strict): 2 characters or fewer ("short").</li>
 * <li>5 (selected): 6 characters or fewer ("plain").</li>
 * </ul>
 */
public final class DanmakuQualityFilter {
    public static final double REPEAT_WINDOW_SECONDS = 10.0;
    public static final double BURST_WINDOW_SECONDS = 5.0;
    public static final int BURST_COUNT = 4;

    public int level;
    /** The texts seen in the repeat window, oldest first, with when they came. */
    public final ArrayDeque<Object[]> recentTexts = new ArrayDeque<>();
    public final HashMap<String, Integer> recentTextCounts = new HashMap<>();
    /** When each sender's recent messages came. */
    public final HashMap<String, ArrayDeque<Double>> senderTimes = new HashMap<>();

    public DanmakuQualityFilter(int level) {
        this.level = level;
    }

    /** The verdict on {@code text} of {@code senderHash}, arrived {@code seconds} into the session. */
    public final Verdict check(double seconds, String text, String senderHash) {
        String trimmed = text == null ? "" : text.trim();
        int minLevel = 0;
        StringBuilder reasons = new StringBuilder();
        // Stale entries leave the windows first, so only recent messages count.
        while (!recentTexts.isEmpty() && seconds - (Double) recentTexts.peekFirst()[1] > REPEAT_WINDOW_SECONDS) {
            String old = (String) recentTexts.pollFirst()[0];
            Integer count = recentTextCounts.get(old);
            if (count == null || count <= 1) {
                recentTextCounts.remove(old);
            } else {
                recentTextCounts.put(old, count - 1);
            }
        }
        if (longestRun(trimmed) >= 8) {
            minLevel = lower(minLevel, 1);
            reasons.append("spam,");
        }
        if (recentTextCounts.containsKey(trimmed)) {
            minLevel = lower(minLevel, 2);
            reasons.append("repeat,");
        }
        if (senderHash != null && senderHash.length() > 0) {
            ArrayDeque<Double> times = senderTimes.get(senderHash);
            if (times == null) {
                times = new ArrayDeque<>();
                senderTimes.put(senderHash, times);
            }
            while (!times.isEmpty() && seconds - times.peekFirst() > BURST_WINDOW_SECONDS) {
                times.pollFirst();
            }
            times.addLast(seconds);
            if (times.size() >= BURST_COUNT) {
                minLevel = lower(minLevel, 2);
                reasons.append("burst,");
            }
            if (senderTimes.size() > 2000) {
                pruneSenders(seconds);
            }
        }
        if (isNoise(trimmed)) {
            minLevel = lower(minLevel, 3);
            reasons.append("noise,");
        }
        int length = trimmed.codePointCount(0, trimmed.length());
        if (length <= 2) {
            minLevel = lower(minLevel, 4);
            reasons.append("short,");
        } else if (length <= 6) {
            minLevel = lower(minLevel, 5);
            reasons.append("plain,");
        }
        recentTexts.addLast(new Object[]{trimmed, Double.valueOf(seconds)});
        Integer count = recentTextCounts.get(trimmed);
        recentTextCounts.put(trimmed, count == null ? 1 : count + 1);
        if (reasons.length() > 0) {
            reasons.setLength(reasons.length() - 1);
        }
        boolean blocked = minLevel > 0 && level >= minLevel;
        return new Verdict(minLevel, reasons.toString(), blocked);
    }

    /** The lower of two blocking levels, 0 meaning "not blocked". */
    public static int lower(int current, int candidate) {
        return current == 0 ? candidate : Math.min(current, candidate);
    }

    /** The longest run of one character in {@code text}. */
    public static int longestRun(String text) {
        int best = 0;
        int run = 0;
        int previous = -1;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            run = cp == previous ? run + 1 : 1;
            previous = cp;
            best = Math.max(best, run);
            i += Character.charCount(cp);
        }
        return best;
    }

    /** Whether {@code text} has no letter at all (symbols, digits, emoji) or is one character repeated. */
    public static boolean isNoise(String text) {
        if (text.length() == 0) {
            return true;
        }
        boolean hasLetter = false;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (Character.isLetter(cp)) {
                hasLetter = true;
                break;
            }
            i += Character.charCount(cp);
        }
        return !hasLetter || longestRun(text) == text.codePointCount(0, text.length());
    }

    /** Drops the senders with no message in the burst window. */
    public final void pruneSenders(double seconds) {
        Iterator<ArrayDeque<Double>> it = senderTimes.values().iterator();
        while (it.hasNext()) {
            ArrayDeque<Double> times = it.next();
            if (times.isEmpty() || seconds - times.peekLast() > BURST_WINDOW_SECONDS) {
                it.remove();
            }
        }
    }
}
