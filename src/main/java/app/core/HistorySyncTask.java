/*
 * An ItemSource with two actions. The constructor's parameter order chooses the action. Mode 0
 * returns the HistoryView.isStillCurrent result. Mode 1 asks for a stop and shows a persistent
 * banner while a request is active.
 */
package app.core;

import com.elvetix.bt.R;

import java.util.concurrent.atomic.AtomicBoolean;

public final class HistorySyncTask implements ItemSource {
	public final int mode;
	public final HistoryView owner;
	public final AtomicBoolean stopRequested;

	/**
	 * Owner first selects mode 0.
	 */
	public HistorySyncTask(HistoryView owner, AtomicBoolean stopRequested) {
		this.mode = 0;
		this.owner = owner;
		this.stopRequested = stopRequested;
	}

	@Override
	public final Object invoke() {
		switch (this.mode) {
			case 0:
				return HistoryView.isStillCurrent(this.owner, this.stopRequested);
			default:
				// The flag is set even when no request is active, so a later check still sees the
				// stop.
				this.stopRequested.set(true);
				ClearCallback request = this.owner.activeRequest;
				if (request != null) {
					String string = this.owner.getContext().getString(R.string.history_first_sync_stopping);
					UtilsKt.checkNotNullParam("getString(...)", string);
					BannerView bannerView = request.banner;
					bannerView.showPersistent(string);
				}
				return MediaHelper.UNIT;
		}
	}

	/**
	 * Flag first selects mode 1.
	 */
	public HistorySyncTask(AtomicBoolean stopRequested, HistoryView owner) {
		this.mode = 1;
		this.stopRequested = stopRequested;
		this.owner = owner;
	}
}
