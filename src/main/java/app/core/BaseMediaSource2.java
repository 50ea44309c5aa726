/*
 * Keeps the lifecycle of a media source shared by several callers, and runs the subclass hooks
 * from those callers. The first prepareSource records the playback looper and starts work through
 * prepareSourceInternal. Later callers get the cached timeline at once if there is one.
 * refreshSourceInfo caches each new timeline and sends it to every prepared caller. onEnabled and
 * onSourceDisabled fire only when the enabled set changes between empty and non-empty, and
 * releaseSource clears all state when the last prepared caller leaves.
 */
package app.core;

import androidx.media3.common.MediaItem;

import androidx.media3.datasource.TransferListener;

import androidx.media3.common.Timeline;

import androidx.media3.exoplayer.upstream.Allocator;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMediaSource2 {

	public final ArrayList mediaSourceListeners = new ArrayList<>(1);

	/**
	 * Holds the prepared callers that are enabled now; changes between empty and non-empty drive
	 * the two hooks.
	 */
	public final HashSet enabledListeners = new HashSet<>(1);

	public final MediaSourceEventDispatcher eventDispatcher = new MediaSourceEventDispatcher(new CopyOnWriteArrayList<>(), 0, null);

	public final MediaSourceEventDispatcher drmEventDispatcher = new MediaSourceEventDispatcher(new CopyOnWriteArrayList<>(), 0, null);

	public Timeline timeline;

	public SessionId mediaSourceInfo;

	public Looper playbackLooper;

	public final MediaSourceEventDispatcher createEventDispatcher(ItemEntry mediaPeriodId) {
		return new MediaSourceEventDispatcher(eventDispatcher.listeners, 0, mediaPeriodId);
	}

	public final void disableSource(ResultCallback4 caller) {
		HashSet hashSet = enabledListeners;
		// Records whether anything was enabled before the removal, so the hook fires only on a
		// real change; removing an unknown caller from an empty set does nothing.
		boolean z = !hashSet.isEmpty();
		hashSet.remove(caller);
		if (z && hashSet.isEmpty()) {
			onSourceDisabled();
		}
	}

	public void onSourceDisabled() {
	}

	public final void enableSource(ResultCallback4 caller) {
		// Dereferences the looper, so enabling a source before prepareSource fails with
		// NullPointerException.
		playbackLooper.getClass();
		HashSet hashSet = enabledListeners;
		boolean isEmpty = hashSet.isEmpty();
		hashSet.add(caller);
		if (isEmpty) {
			onEnabled();
		}
	}

	public void onEnabled() {
	}

	public Timeline getInitialTimeline() {
		return null;
	}

	public boolean isSingleWindow() {
		return true;
	}

	public final void prepareSource(ResultCallback4 caller, TransferListener mediaTransferListener, SessionId playerId) {
		Looper myLooper = Looper.myLooper();
		Looper looper = playbackLooper;
		// True when no looper is set yet, or when the call comes on the looper the source already
		// uses.
		boolean z = looper == null || looper == myLooper;
		Assertions.g(z);
		mediaSourceInfo = playerId;
		Timeline timeline = this.timeline;
		ArrayList arrayList = mediaSourceListeners;
		arrayList.add(caller);
		// The first caller is marked enabled directly, without onEnabled, and starts preparation;
		// a later caller that arrives before any timeline waits for refreshSourceInfo.
		if (looper == null) {
			playbackLooper = myLooper;
			enabledListeners.add(caller);
			prepareSourceInternal(mediaTransferListener);
		} else if (timeline != null) {
			enableSource(caller);
			caller.onResult(this, timeline);
		}
	}

	public final void refreshSourceInfo(Timeline timeline) {
		this.timeline = timeline;
		ArrayList arrayList = mediaSourceListeners;
		int size = arrayList.size();
		// Disabled callers are notified too, because the loop walks the prepared list and not the
		// enabled set.
		for (int i = 0; i < size; i++) {
			((ResultCallback4) arrayList.get(i)).onResult(this, timeline);
		}
	}

	public final void releaseSource(ResultCallback4 caller) {
		ArrayList arrayList = mediaSourceListeners;
		arrayList.remove(caller);
		// Once the last caller is gone, state resets so the next prepareSource takes the
		// first-caller path; enabledListeners is cleared without calling onSourceDisabled.
		if (arrayList.isEmpty()) {
			playbackLooper = null;
			timeline = null;
			mediaSourceInfo = null;
			enabledListeners.clear();
			releaseSourceInternal();
		} else {
			disableSource(caller);
		}
	}

	public final void removeDrmEventListener(LoadEventListener eventListener) {
		CopyOnWriteArrayList listeners = drmEventDispatcher.listeners;
		// Matches by identity and removes every holder that wraps the listener; a
		// CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop is allowed.
		for (HandlerTarget next : (CopyOnWriteArrayList<HandlerTarget>) listeners) {
			if (next.target == eventListener) {
				listeners.remove(next);
			}
		}
	}

	public final void removeEventListener(LoadEventListener loadHandler) {
		CopyOnWriteArrayList listeners = eventDispatcher.listeners;
		for (HandlerTarget listenerHolder : (CopyOnWriteArrayList<HandlerTarget>) listeners) {
			if (listenerHolder.target == loadHandler) {
				listeners.remove(listenerHolder);
			}
		}
	}

	public abstract TrackSourceBase createPeriod(ItemEntry periodId, Allocator allocator, long j);

	public abstract MediaItem getMediaItem();

	public abstract void maybeThrowSourceInfoRefreshError();

	public abstract void prepareSourceInternal(TransferListener mediaTransferListener);

	public abstract void releasePeriod(TrackSourceBase period);

	public abstract void releaseSourceInternal();

	public abstract void setMediaItem(MediaItem mediaItem);
}
