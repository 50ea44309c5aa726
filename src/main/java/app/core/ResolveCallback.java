/*
 * Callback that takes a DownloadEntry and acts only when its id matches the id of the entry held
 * in first. On a match it looks the entry up again through OfflineCache.findEntry with the host
 * panel's activity. It then posts a ReadyCheckTask carrying that result and all twelve holders to
 * the host's main handler, so the follow-up runs on that handler's thread. It returns
 * MediaHelper.UNIT in every case.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;

import java.util.List;

public final class ResolveCallback implements ValueTransform {
	public final ValueHolder first;
	public final DownloadDetailPanel host;
	public final ValueHolder second;
	public final ValueHolder third;
	public final ValueHolder fourth;
	public final ValueHolder fifth;
	public final ValueHolder sixth;
	public final ValueHolder seventh;
	public final ValueHolder eighth;
	public final ValueHolder ninth;
	public final ValueHolder tenth;
	public final ValueHolder eleventh;
	public final ValueHolder twelfth;

	public ResolveCallback(ValueHolder first, DownloadDetailPanel host, ValueHolder second, ValueHolder third, ValueHolder fourth, ValueHolder fifth, ValueHolder sixth, ValueHolder seventh, ValueHolder eighth, ValueHolder ninth, ValueHolder tenth, ValueHolder eleventh, ValueHolder twelfth) {
		this.first = first;
		this.host = host;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
		this.sixth = sixth;
		this.seventh = seventh;
		this.eighth = eighth;
		this.ninth = ninth;
		this.tenth = tenth;
		this.eleventh = eleventh;
		this.twelfth = twelfth;
	}

	@Override
	public final Object invoke(Object object) {
		DownloadEntry entry = (DownloadEntry) object;
		// A null entry is compared as a null id rather than dereferenced.
		if (UtilsKt.areEqual(entry != null ? entry.id : null, ((DownloadEntry) first.value).id)) {
			List entries = OfflineCache.cachedEntries;
			DownloadEntry refreshed = OfflineCache.findEntry((Activity) host.activityRef, ((DownloadEntry) first.value).id);
			((Handler) host.mainHandler).post(new ReadyCheckTask(refreshed, second, first, third, fourth, host, fifth, sixth, seventh, eighth, ninth, tenth, eleventh, twelfth));
		}
		return MediaHelper.UNIT;
	}
}
