/*
 * Single Comparator whose kind selects the ordering for many different element types. Each of
 * kinds 0 to 28 compares one key through CommonUtils.nullsFirstCompare. That key is a field, a
 * file's modification time, a URL score or a field read by reflection. Any other kind compares the
 * elements as Strings. Passing (second, first) gives a descending order and (first, second) an
 * ascending one, so the argument order in each case sets the sort direction.
 */
package app.core;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SortComparator implements Comparator {
	public final int kind;

	public SortComparator(final int kind) {
		this.kind = kind;
	}

	@Override
	public final int compare(Object first, Object second) {
		switch (this.kind) {
			case 0:
				// Descending: the element with the larger key comes first.
				return CommonUtils.nullsFirstCompare(((LocalFavNode) second).createdAt, ((LocalFavNode) first).createdAt);
			case 1:
				return CommonUtils.nullsFirstCompare(((LocalFavVideo) second).lastUpdated, ((LocalFavVideo) first).lastUpdated);
			case 2:
				return CommonUtils.nullsFirstCompare((Long) ((SaveResult) second).first, (Long) ((SaveResult) first).first);
			case 3:
				// File.lastModified returns 0 for a file that does not exist or cannot be read, so
				// such files come last in kinds 3 to 5.
				return CommonUtils.nullsFirstCompare(((File) second).lastModified(), ((File) first).lastModified());
			case 4:
				return CommonUtils.nullsFirstCompare(((File) second).lastModified(), ((File) first).lastModified());
			case 5:
				return CommonUtils.nullsFirstCompare(((File) second).lastModified(), ((File) first).lastModified());
			case 6:
				return CommonUtils.nullsFirstCompare(((MessageItem) first).sortKey, ((MessageItem) second).sortKey);
			case 7:
				return CommonUtils.nullsFirstCompare((Long) ((ValueTriple) second).second, (Long) ((ValueTriple) first).second);
			case 8:
				return CommonUtils.nullsFirstCompare(((DanmakuItem) first).timestamp, ((DanmakuItem) second).timestamp);
			case 9: {
				// Rank stream URLs by format and CDN hints; higher scores sort first.
				String url1 = (String) second;
				Locale locale1 = Locale.getDefault();
				String urlL = url1.toLowerCase(locale1);

				// Each matched hint adds its points, for a total from 0 to 140. A URL with .m3u8
				// on an upos- host carrying deadline= scores 50 + 30 + 15 = 95, while a bare .flv
				// URL scores 10.
				int score1 = 0;
				if (StringUtils2.contains(urlL, ".m3u8", false)) {
					score1 += 50;
				}

				if (StringUtils2.contains(urlL, ".mp4", false)) {
					score1 += 35;
				}

				if (StringUtils2.contains(urlL, "bilivideo.com", false)
						|| StringUtils2.contains(urlL, "upos-", false)) {
					score1 += 30;
				}

				if (StringUtils2.contains(urlL, "deadline=", false)
						|| StringUtils2.contains(urlL, "vkey=", false)
						|| StringUtils2.contains(urlL, "expires=", false)) {
					score1 += 15;
				}

				if (StringUtils2.contains(urlL, ".flv", false)) {
					score1 += 10;
				}

				String url2 = (String) first;
				Locale locale2 = Locale.getDefault();
				String lower2 = url2.toLowerCase(locale2);

				int score2 = 0;
				if (StringUtils2.contains(lower2, ".m3u8", false)) {
					score2 += 50;
				}

				if (StringUtils2.contains(lower2, ".mp4", false)) {
					score2 += 35;
				}

				if (StringUtils2.contains(lower2, "bilivideo.com", false)
						|| StringUtils2.contains(lower2, "upos-", false)) {
					score2 += 30;
				}

				if (StringUtils2.contains(lower2, "deadline=", false)
						|| StringUtils2.contains(lower2, "vkey=", false)
						|| StringUtils2.contains(lower2, "expires=", false)) {
					score2 += 15;
				}

				if (StringUtils2.contains(lower2, ".flv", false)) {
					score2 += 10;
				}

				// score1 belongs to second, so the higher-scoring URL sorts first, and equal
				// scores compare as 0.
				return CommonUtils.nullsFirstCompare(score1, score2);
			}
			case 10:
				// Kinds 10 to 13 put the highest qn first.
				return CommonUtils.nullsFirstCompare(((CacheItemData) second).qn, ((CacheItemData) first).qn);
			case 11:
				return CommonUtils.nullsFirstCompare(((DownloadEntry) second).qn, ((DownloadEntry) first).qn);
			case 12:
				return CommonUtils.nullsFirstCompare(((DownloadEntry) second).qn, ((DownloadEntry) first).qn);
			case 13:
				// Elements are IndexedValue instances whose value is a RowState, sorted by
				// descending qn.
				return CommonUtils.nullsFirstCompare(((RowState) ((IndexedValue) second).value).qn, ((RowState) ((IndexedValue) first).value).qn);
			case 14: {
				DownloadEntry entry = (DownloadEntry) first;
				List entries = OfflineCache.cachedEntries;
				// Ascending by the numeric code that OfflineCache.stateToCode gives each entry
				// state.
				return CommonUtils.nullsFirstCompare(OfflineCache.stateToCode(entry.state), OfflineCache.stateToCode(((DownloadEntry) second).state));
			}
			case 15:
				return CommonUtils.nullsFirstCompare(((DownloadEntry) second).updatedAtMs, ((DownloadEntry) first).updatedAtMs);
			case 16:
				// Largest byte count first.
				return CommonUtils.nullsFirstCompare(((CacheItemData) second).bytes, ((CacheItemData) first).bytes);
			case 17:
				return CommonUtils.nullsFirstCompare(((DownloadEntry) second).updatedAtMs, ((DownloadEntry) first).updatedAtMs);
			case 18:
				return CommonUtils.nullsFirstCompare(((DanmakuItem) first).timestamp, ((DanmakuItem) second).timestamp);
			case 19:
				// Map entries whose values are SeenSample, largest atMs first.
				return CommonUtils.nullsFirstCompare(((SeenSample) ((Map.Entry) second).getValue()).atMs,
						((SeenSample) ((Map.Entry) first).getValue()).atMs);
			case 20:
				return CommonUtils.nullsFirstCompare(((SeenSample) ((Map.Entry) second).getValue()).atMs,
						((SeenSample) ((Map.Entry) first).getValue()).atMs);
			case 21:
				// The sponsor segment class of kinds 21, 23 and 25 is not in the program (nothing
				// builds these kinds): they order by the elements' startMs field.
				return CommonUtils.nullsFirstCompare((Comparable) fieldOf(first, "startMs"), (Comparable) fieldOf(second, "startMs"));
			case 22:
				// Highest score first.
				return CommonUtils.nullsFirstCompare(((RebuildRun) second).score, ((RebuildRun) first).score);
			case 23:
				return CommonUtils.nullsFirstCompare((Comparable) fieldOf(((IndexedValue) first).value, "startMs"), (Comparable) fieldOf(((IndexedValue) second).value, "startMs"));
			case 24:
				// Kinds 24 and 26 to 28 are ascending, smallest timeMs or day first.
				return CommonUtils.nullsFirstCompare(((MetricSample) first).timeMs, ((MetricSample) second).timeMs);
			case 25:
				return CommonUtils.nullsFirstCompare((Comparable) fieldOf(first, "startMs"), (Comparable) fieldOf(second, "startMs"));
			case 26:
				return CommonUtils.nullsFirstCompare(((DayStats) first).day, ((DayStats) second).day);
			case 27:
				return CommonUtils.nullsFirstCompare(((DayStats) first).day, ((DayStats) second).day);
			case 28:
				return CommonUtils.nullsFirstCompare(((DayStats) first).day, ((DayStats) second).day);
			default:
				// Any kind outside 0 to 28 uses String natural order; non-String elements throw
				// ClassCastException.
				return ((String) first).compareTo((String) second);
		}
	}

	/**
	 * The public field {@code name} of target. The kinds whose element class is not in the program
	 * order by that field of whatever class they are given; a class without it fails as the cast
	 * to the missing class would.
	 */
	public static Object fieldOf(Object target, String name) {
		// A null target fails with NullPointerException from getClass before any lookup.
		try {
			// getField finds only public fields, inherited ones included, and Field.get boxes a
			// primitive value, which is what lets the result be cast to Comparable.
			return target.getClass().getField(name).get(target);
		} catch (ReflectiveOperationException e) {
			throw new ClassCastException(target.getClass().getName() + " has no field " + name);
		}
	}
}
