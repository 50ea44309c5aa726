/*
 * A single Runnable that runs one of six separate jobs, chosen by the kind each constructor sets.
 * The fields owner, slot, token, text and extra change meaning per kind, and each branch casts
 * them back. Kind 0 adds appended-item counts into a shared counter. Kind 1 applies a QR login
 * result to a profile view. Kinds 2 and 3 update player controls and segment or frame-time lists.
 * Kind 4 fetches a play URL, groups its stream URLs by host and posts a TaskRunnable to the UI
 * thread, and kind 5 finishes a CDN line probe and may change lines.
 */
package app.core;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public final class PlayerTask6 implements Runnable {
	/**
	 * Set only by the constructors, from 0 to 5. Kind 5 has no case of its own and is handled by
	 * the default branch.
	 */
	public final int kind;
	public final Object owner;
	public final int slot;
	public final long token;
	/**
	 * Despite its name, this holds a HomeTabView, View or List for some kinds rather than a
	 * String.
	 */
	public final Object text;
	public final Object extra;

	/**
	 * Kind 1: i is the QR mode the request was made for and j its request sequence. The two
	 * strings are stored with the current time in a QrSession.
	 */
	public PlayerTask6(ProfileView profileView, int i, long j, String str, String str2) {
		this.kind = 1;
		this.owner = profileView;
		this.slot = i;
		this.token = j;
		this.text = str;
		this.extra = str2;
	}

	@Override
	public final void run() {
		int rateBandwidthLevel2;
		switch (this.kind) {
			case 0:
				MutableInt mutableInt = (MutableInt) this.owner;
				HomeTabView homeTabView = (HomeTabView) this.text;
				int i = this.slot;
				long j = this.token;
				ArrayList arrayList = (ArrayList) this.extra;
				// Read, then written back with appendItems' result added, so tasks sharing one
				// MutableInt accumulate a total.
				int previousValue = mutableInt.value;
				mutableInt.value = homeTabView.appendItems(i, j, arrayList) + previousValue;
				return;
			case 1:
				ProfileView profileView = (ProfileView) this.owner;
				int i2 = this.slot;
				long j2 = this.token;
				String str = (String) this.text;
				String str2 = (String) this.extra;
				// Cleared before any early return, so the view is no longer marked as requesting
				// whatever the outcome.
				profileView.qrRequesting = false;
				Integer num = ProfileView.lastQrRequestKey;
				// The static key, time and sequence are reset only if they still describe this
				// request. If a newer request has replaced them with a different mode or sequence,
				// they are left for that request.
				if (num != null && num.intValue() == i2 && ProfileView.qrRequestSeq == j2) {
					ProfileView.lastQrRequestKey = null;
					ProfileView.lastQrRequestTime = 0L;
					ProfileView.qrRequestSeq = 0L;
				}
				SharedPreferences activePrefs = AccountStore.getActivePrefs();
				String string = activePrefs != null ? activePrefs.getString("sessdata", null) : null;
				// Only handle the QR result while no valid session is active
				if (string == null || string.length() == 0 || AccountStore.isActiveSessionExpired() || profileView.addingAccount) {
					QrSession qrSession = null;
					// Results for mode 2 or with an empty string are not cached and leave
					// qrSession null. If the view is still in that mode, that leads to the failure
					// text below.
					if (i2 != 2 && str.length() != 0 && str2.length() != 0) {
						QrSession qrSession2 = new QrSession(System.currentTimeMillis(), str, str2);
						ProfileView.qrSessionCache.put(i2, qrSession2);
						qrSession = qrSession2;
					}
					// A detached view gets no display update, but a valid session has already been
					// cached above.
					if (profileView.isAttachedToWindow()) {
						int i3 = profileView.qrMode;
						// If the mode changed while the request ran, a new request is started for
						// the current mode, except mode 2, which starts none.
						if (i2 != i3) {
							if (i3 != 2) {
								profileView.requestQrCode(false);
								return;
							}
							return;
						} else if (qrSession != null) {
							profileView.showQrSession(qrSession);
							return;
						} else {
							profileView.qrStatusText.setText(profileView.getContext().getString(R.string.login_qr_generate_failed));
							return;
						}
					}
				}
				return;
			case 2:
				NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.owner;
				View view = (View) this.text;
				int i4 = this.slot;
				Flag flag = (Flag) this.extra;
				long j3 = this.token;
				// Acts only if the control that scheduled this task still has focus. Otherwise the
				// button's tint and the hide timer are left alone.
				if (UtilsKt.areEqual(nativePlayerActivity.focusedControl, view)) {
					// The button at slot is tinted with the theme color only when it is an
					// ImageView.
					View view2 = (View) ListUtils.getOrNull(i4, (List) nativePlayerActivity.controlButtons);
					ImageView imageView = view2 instanceof ImageView ? (ImageView) view2 : null;
					if (imageView != null) {
						imageView.setColorFilter(nativePlayerActivity.themeColor);
					}
					nativePlayerActivity.scheduleHideControls(3000L);
					// When the flag is set, a GroupPickerPanel is built with token and an empty
					// string, and it loads its groups.
					if (flag.value) {
						GroupPickerPanel groupPickerPanel = new GroupPickerPanel(nativePlayerActivity, j3, "", new LabelFormatter(16));
						groupPickerPanel.loadGroups();
						return;
					}
					return;
				}
				return;
			case 3:
				NativePlayerActivity nativePlayerActivity2 = (NativePlayerActivity) this.owner;
				List list = (List) this.text;
				List list2 = (List) this.extra;
				int i5 = this.slot;
				// A null segment list keeps the current segment list and index. The frame-time
				// list is still applied when a danmaku view exists.
				if (list2 != null) {
					nativePlayerActivity2.segmentList = list2;
					nativePlayerActivity2.segmentIndex = i5;
				}
				DanmakuView danmakuView = nativePlayerActivity2.danmakuView;
				if (danmakuView != null) {
					// Bitmaps are released after the frame-time list is replaced.
					danmakuView.frameTimes = list;
					danmakuView.releaseBitmaps();
				}
				return;
			case 4:
				NativePlayerActivity nativePlayerActivity3 = (NativePlayerActivity) this.owner;
				int i6 = this.slot;
				String str3 = (String) this.text;
				Integer num2 = (Integer) this.extra;
				long j4 = this.token;
				WeakReference weakReference = NativePlayerActivity.instanceRef;
				StreamInfo streamInfo;
				try {
					// A positive episode id tries the PGC request first and falls back to the
					// aid/cid request when it returns null. Otherwise only the aid/cid request is
					// made. The final PGC argument is true unless preferPgc equals Boolean.FALSE.
					long episodeId = nativePlayerActivity3.currentEpisodeId;
					if (episodeId > 0L) {
						BilibiliApi playUrlApi = BilibiliApi.INSTANCE;
						streamInfo = playUrlApi.getPgcPlayUrl(episodeId, i6, str3, num2, nativePlayerActivity3.seasonId,
								!UtilsKt.areEqual(nativePlayerActivity3.preferPgc, Boolean.FALSE));
						if (streamInfo == null) {
							streamInfo = playUrlApi.fetchPlayUrl(nativePlayerActivity3.aid, nativePlayerActivity3.currentCid, i6, str3, num2);
						}
					} else {
						streamInfo = BilibiliApi.INSTANCE.fetchPlayUrl(nativePlayerActivity3.aid, nativePlayerActivity3.currentCid, i6, str3, num2);
					}
				} catch (Exception e) {
					Log.w("NativePlayer", "signature refresh failed", e);
					streamInfo = null;
				}
				RegexPattern patterns = StreamUrls.regionMcdnPattern;
				JSONObject jSONObject = streamInfo != null ? streamInfo.json : null;
				List<String> collectStreamUrls = StreamUrls.collectStreamUrls(jSONObject);
				LinkedHashMap linkedHashMap = new LinkedHashMap();
				Iterator<String> entities = collectStreamUrls.iterator();
				// Group the stream URLs by host, keeping the first URL per domain
				while (entities.hasNext()) {
					String url = entities.next();
					String host = MediaUtils.extractHost(url);
					// URLs without an extractable host or domain stay out of the map but remain in
					// collectStreamUrls, which is passed on in full.
					if (host == null) {
						continue;
					}
					String extractDomain = MediaUtils.extractDomain(url);
					if (extractDomain == null) {
						continue;
					}
					// Builds host → (domain → first URL), with first-seen order at both levels.
					// Example: a1 and a2 share a host and domain d1, and b1 shares the host with
					// domain d2. The result is {host: {d1: a1, d2: b1}}.
					LinkedHashMap linkedHashMap2 = (LinkedHashMap) linkedHashMap.get(host);
					if (linkedHashMap2 == null) {
						linkedHashMap2 = new LinkedHashMap();
						linkedHashMap.put(host, linkedHashMap2);
					}
					LinkedHashMap linkedHashMap3 = linkedHashMap2;
					if (!linkedHashMap3.containsKey(extractDomain)) {
						linkedHashMap3.put(extractDomain, url);
					}
				}

				// Both the grouped map and the full URL list go to the UI thread together with the
				// token from the constructor.
				nativePlayerActivity3.runOnUiThread(new TaskRunnable(j4, nativePlayerActivity3, linkedHashMap, collectStreamUrls));
				return;
			default:
				NativePlayerActivity nativePlayerActivity4 = (NativePlayerActivity) this.owner;
				long j5 = this.token;
				ArrayList loops = (ArrayList) this.extra;
				int loopCount = this.slot;
				String curAuthority = (String) this.text;
				// Cleared before the staleness check, so the running flag resets even when this
				// result is discarded.
				nativePlayerActivity4.lineProbeRunning = false;
				// Discards the result if lineProbeToken has changed since this probe, the activity
				// is closing, or no player exists.
				if (j5 != nativePlayerActivity4.lineProbeToken || nativePlayerActivity4.isFinishing() || nativePlayerActivity4.isDestroyed() || nativePlayerActivity4.player == null) {
					return;
				}
				LineResult lineResult = null;
				// Takes the first result whose authority matches the current line. Its rated
				// level, or 0 if none matches, is the baseline i8.
				Iterator entities2 = loops.iterator();
				while (entities2.hasNext()) {
					Object next = entities2.next();
					if (((LineResult) next).authority.equals(curAuthority)) {
						lineResult = (LineResult) next;
						break;
					}
				}
				int i8;
				if (lineResult != null) {
					WeakReference weakReference5 = NativePlayerActivity.instanceRef;
					i8 = MediaHelper.rateBandwidthLevel(lineResult, loopCount);
				} else {
					i8 = 0;
				}
				ArrayList arrayList3 = new ArrayList();
				// Candidates are only working lines other than the current one.
				for (Object item : loops) {
					LineResult o = (LineResult) item;
					if (o.ok && !o.authority.equals(curAuthority)) {
						arrayList3.add(item);
					}
				}
				// Pick the remaining working line with the highest bandwidth level
				Object obj = null;
				Iterator entities4 = arrayList3.iterator();
				// A single candidate is taken without being compared. With several, a later one
				// replaces the best only on a strictly higher level, so ties keep the earliest.
				if (entities4.hasNext()) {
					Object next2 = entities4.next();
					if (entities4.hasNext()) {
						LineResult next3 = (LineResult) next2;
						WeakReference weakReference2 = NativePlayerActivity.instanceRef;
						UtilsKt.checkNotNullParam("r", next3);
						Comparable bandwidthLevel = MediaHelper.rateBandwidthLevel(next3, loopCount);
						do {
							Object next4 = entities4.next();
							LineResult lineResult2 = (LineResult) next4;
							WeakReference weakReference3 = NativePlayerActivity.instanceRef;
							UtilsKt.checkNotNullParam("r", lineResult2);
							Comparable bandwidthLevel2 = MediaHelper.rateBandwidthLevel(lineResult2, loopCount);
							if (bandwidthLevel.compareTo(bandwidthLevel2) < 0) {
								next2 = next4;
								bandwidthLevel = bandwidthLevel2;
							}
						} while (entities4.hasNext());
					}
					obj = next2;
				}
				LineResult lineResult3 = (LineResult) obj;
				if (lineResult3 != null) {
					WeakReference weakReference4 = NativePlayerActivity.instanceRef;
					rateBandwidthLevel2 = MediaHelper.rateBandwidthLevel(lineResult3, loopCount);
				} else {
					rateBandwidthLevel2 = 0;
				}
				// Changes line only when the best level is at least 3 and at least 2 above the
				// current line. Current 1 with best 3 changes. Current 2 with best 3 does not,
				// since 3 < 4. Current 0 with best 2 does not, since 2 is below 3.
				if (lineResult3 != null && rateBandwidthLevel2 >= 3 && rateBandwidthLevel2 >= i8 + 2) {
					ManifestUrls urlMapper = nativePlayerActivity4.manifestUrls;
					String str4 = lineResult3.authority;
					long elapsedRealtime = SystemClock.elapsedRealtime();
					urlMapper.getClass();
					// An authority not among the manifest base URLs goes through switchCdnLine.
					// One already listed only becomes the manifest's base URL, with its time and
					// both counters updated.
					if (!urlMapper.getAllBaseUrls().contains(str4)) {
						// The log text includes the authority up to its first ':' and the old and
						// new levels.
						StringBuilder sb = new StringBuilder("cdn  \u25b6 \u81ea\u6108\u5207\u7ebf \u2192 ");
						sb.append(StringUtils2.substringBefore(lineResult3.authority, ':'));
						sb.append("  (");
						sb.append(i8);
						sb.append("\u2192");
						sb.append(rateBandwidthLevel2);
						sb.append("\u683c)");
						nativePlayerActivity4.logOverlay().info(sb.toString());
						nativePlayerActivity4.switchCdnLine(lineResult3.authority, true);
						return;
					}
					urlMapper.baseUrl = str4;
					urlMapper.lastUpdateMillis = elapsedRealtime;
					urlMapper.counter++;
					urlMapper.lastSeen++;
					StringBuilder sb2 = new StringBuilder("cdn  \u25b6 \u81ea\u6108\u5207\u7ebf \u2192 ");
					sb2.append(StringUtils2.substringBefore(lineResult3.authority, ':'));
					sb2.append("  (");
					sb2.append(i8);
					sb2.append("\u2192");
					sb2.append(rateBandwidthLevel2);
					sb2.append("\u683c\uff0c\u4e0d\u91cd\u5efa)");
					nativePlayerActivity4.logOverlay().info(sb2.toString());
					// The overlay is hidden and onLineProbeFinished is called here and on the
					// keep-line path, but not after switchCdnLine.
					View view3 = nativePlayerActivity4.lineProbeOverlay;
					if (view3 != null) {
						view3.setVisibility(View.GONE);
					}
					nativePlayerActivity4.onLineProbeFinished();
					return;
				}
				// Reached when there is no candidate or the margin is too small, so the current
				// line is kept.
				StringBuilder sb3 = new StringBuilder("cdn  \u81ea\u6108:\u65e0\u660e\u663e\u66f4\u5feb\u7ebf\u8def(best=");
				sb3.append(rateBandwidthLevel2);
				sb3.append("\u683c),\u7ef4\u6301\u539f\u7ebf");
				nativePlayerActivity4.logOverlay().info(sb3.toString());
				View view4 = nativePlayerActivity4.lineProbeOverlay;
				if (view4 != null) {
					view4.setVisibility(View.GONE);
				}
				nativePlayerActivity4.onLineProbeFinished();
				return;
		}
	}

	/**
	 * Kind 0: the HomeTabView is stored in text, and i, j and the list are passed to appendItems.
	 */
	public PlayerTask6(MutableInt mutableInt, HomeTabView homeTabView, int i, long j, ArrayList arrayList) {
		this.kind = 0;
		this.owner = mutableInt;
		this.text = homeTabView;
		this.slot = i;
		this.token = j;
		this.extra = arrayList;
	}

	/**
	 * Kind 4: i, str and num are passed unchanged to whichever play-URL request runs, and j goes
	 * to the TaskRunnable.
	 */
	public PlayerTask6(NativePlayerActivity nativePlayerActivity, int i, String str, Integer num, long j) {
		this.kind = 4;
		this.owner = nativePlayerActivity;
		this.slot = i;
		this.text = str;
		this.extra = num;
		this.token = j;
	}

	/**
	 * Kind 5: j is compared with lineProbeToken, the list holds LineResult entries, i is passed to
	 * every rating, and str is the current line's authority.
	 */
	public PlayerTask6(NativePlayerActivity nativePlayerActivity, long j, ArrayList arrayList, int i, String str) {
		this.kind = 5;
		this.owner = nativePlayerActivity;
		this.token = j;
		this.extra = arrayList;
		this.slot = i;
		this.text = str;
	}

	/**
	 * Kind 2: view is the control focused when the task was scheduled, i indexes controlButtons,
	 * flag decides whether a group picker opens, and j is given to it.
	 */
	public PlayerTask6(NativePlayerActivity nativePlayerActivity, View view, int i, Flag flag, long j) {
		this.kind = 2;
		this.owner = nativePlayerActivity;
		this.text = view;
		this.slot = i;
		this.extra = flag;
		this.token = j;
	}

	/**
	 * Kind 3: the first list becomes the danmaku frame times, the second the segment list, i the
	 * segment index and j2 the token.
	 */
	public PlayerTask6(NativePlayerActivity nativePlayerActivity, ArrayList arrayList, long j, ArrayList arrayList2, long j2, int i) {
		this.kind = 3;
		this.owner = nativePlayerActivity;
		this.text = arrayList;
		this.extra = arrayList2;
		this.token = j2;
		this.slot = i;
	}
}
