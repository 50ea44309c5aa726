/*
 * Listener for media load lifecycle events, each keyed by a window index and a period key. It
 * covers load started, completed, canceled and failed, plus upstream discards and downstream
 * format changes. onLoadError also carries the IOException and a wasCanceled flag.
 */
package app.core;

import java.io.IOException;

public abstract interface ChannelAdapter {
	public abstract void onDownstreamFormatChanged(int windowIndex, PeriodKey periodId,
			MediaLoadRecord loadData);
	
	public abstract void onLoadCanceled(int windowIndex, PeriodKey periodId,
			LoadEventRecord loadEvent, MediaLoadRecord loadData);
	
	public abstract void onLoadCompleted(int windowIndex, PeriodKey periodId,
			LoadEventRecord loadEvent, MediaLoadRecord loadData);
	
	public abstract void onLoadError(int windowIndex, PeriodKey periodId,
			LoadEventRecord loadEvent, MediaLoadRecord loadData, IOException error, boolean wasCanceled);
	
	public abstract void onLoadStarted(int windowIndex, PeriodKey periodId,
			LoadEventRecord loadEvent, MediaLoadRecord loadData);
	
	public abstract void onUpstreamDiscarded(int windowIndex, PeriodKey periodId,
			MediaLoadRecord loadData);
}
