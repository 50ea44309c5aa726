package app.core;

import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import android.content.Intent;

import androidx.media3.common.Player;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.UpSpaceActivity;

/**
 * Holds only the activity reference and overrides nothing itself.
 *
 * <p>The live player also hands it out as a five-argument callback, kind selecting the job
 * (the one-argument constructor's listener has no kind and does nothing). Kind 0 is the side
 * panel's name/avatar click (CommentPanel.commentController, given the user's mid): the user's
 * space opens. Kind 1 is the vertical
 * swipe of {@link SwipeGestureTracker} - the left half of the screen sets the brightness, the
 * right half the volume (gestureMode 1 / 2), with the level shown in gestureHint; the end of the
 * swipe hides it.
 */
public final class LivePlayerListener implements Player.Listener, ValueTransform {
	public final LivePlayerActivity activity;
	public final int kind;
	/** The volume change not applied yet (less than one step), in steps. */
	public float pendingVolume;

	public LivePlayerListener(LivePlayerActivity liveplayeractivity) {
		activity = liveplayeractivity;
		kind = -1;
	}

	public LivePlayerListener(LivePlayerActivity liveplayeractivity, int kind) {
		activity = liveplayeractivity;
		this.kind = kind;
	}

	@Override
	public final Object invoke(Object value) {
		switch (this.kind) {
			case 0: {
				long mid = ((Number) value).longValue();
				if (mid > 0) {
					Intent intent = new Intent(activity, UpSpaceActivity.class);
					intent.putExtra("up_mid", mid);
					activity.startActivity(intent);
				}
				return MediaHelper.UNIT;
			}
			default:
				throw new IllegalStateException("LivePlayerListener: no one-argument callback of kind " + kind);
		}
	}

	public final Object invoke(Object a, Object b, Object c, Object d, Object e) {
		switch (this.kind) {
			case 1:
				onSwipe(((Number) a).intValue(), ((Number) b).floatValue(), ((Number) d).floatValue());
				return MediaHelper.UNIT;
			default:
				throw new IllegalStateException("LivePlayerListener: no callback of kind " + kind);
		}
	}

	/** One step of a vertical swipe started at {@code startX}, moved {@code movedUp} pixels up; phase -1 ends it. */
	public final void onSwipe(int phase, float startX, float movedUp) {
		LivePlayerActivity activity = this.activity;
		TextView hint = activity.gestureHint;
		if (phase < 0) {
			activity.gestureMode = 0;
			pendingVolume = 0f;
			if (hint != null) {
				hint.setVisibility(View.GONE);
			}
			return;
		}
		View decor = activity.getWindow().getDecorView();
		int width = decor.getWidth();
		int height = Math.max(1, decor.getHeight());
		if (activity.gestureMode == 0) {
			activity.gestureMode = width > 0 && startX < width / 2.0f ? 1 : 2;
		}
		// A swipe over the whole height moves the level from its bottom to its top.
		float fraction = movedUp / height;
		String text;
		if (activity.gestureMode == 1) {
			WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
			float current = attributes.screenBrightness >= 0 ? attributes.screenBrightness : 0.5f;
			float next = Math.max(0.01f, Math.min(1.0f, current + fraction));
			attributes.screenBrightness = next;
			activity.getWindow().setAttributes(attributes);
			text = "☀ " + Math.round(next * 100) + "%";
		} else {
			AudioManager audio = activity.audioManager;
			if (audio == null) {
				return;
			}
			int max = Math.max(1, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			pendingVolume += fraction * max;
			int steps = (int) pendingVolume;
			int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (steps != 0) {
				pendingVolume -= steps;
				volume = Math.max(0, Math.min(max, volume + steps));
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
			text = "🔊 " + Math.round(volume * 100f / max) + "%";
		}
		if (hint != null) {
			hint.setText(text);
			hint.setVisibility(View.VISIBLE);
		}
	}
}
