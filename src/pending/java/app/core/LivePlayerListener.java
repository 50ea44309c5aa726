package app.core;

import com.elvetix.bt.LivePlayerActivity;

/**
 * Holds only the activity reference and overrides nothing itself.
 */
public final class LivePlayerListener implements PlayerEventListener {
	public final LivePlayerActivity activity;

	public LivePlayerListener(LivePlayerActivity liveplayeractivity) {
		activity = liveplayeractivity;
	}
}
