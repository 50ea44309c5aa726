/*
 * Wraps another Playback and forwards each readiness, duration, loading-offer and position call to
 * it unchanged, while also keeping an immutable list built from the constructor argument.
 */
package app.core;

import androidx.media3.exoplayer.LoadingInfo;

import java.util.List;

public final class DelegatingSelector implements Playback {
    public final Playback delegate;
    public final ImmutableList immutableList;

	/**
	 * The delegate receives every Playback call, and the list plays no part in forwarding.
	 */
	public DelegatingSelector(Playback playback, List list) {
        this.delegate = playback;
        this.immutableList = ImmutableList.copyOf(list);
    }
	@Override
	public final boolean isReady() {
		return this.delegate.isReady();
	}
	@Override
	public final long getDuration() {
		return this.delegate.getDuration();
	}
	@Override
	public final boolean offer(LoadingInfo sample) {
		return this.delegate.offer(sample);
	}
	@Override
	public final long getPosition() {
		return this.delegate.getPosition();
	}
	@Override
	public final void setPosition(long position) {
		this.delegate.setPosition(position);
	}
}
