/*
 * Deferred action with two forms, chosen by which constructor built it. Branch 0 runs a
 * TaskRunnable for a video card's season on a new background thread. Branch 1 resets the player's
 * comment panel if there is one, then opens the season detail screen with its id, title and cover.
 * The source, item and extras fields are untyped and are cast back to each branch's types inside
 * invoke.
 */
package app.core;


import android.content.Intent;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.PgcDetailActivity;

import org.json.JSONObject;

public final class SeasonOpenTask implements Action {

  public final Object source;

  public final Object item;
  public final Object extras;
  /**
   * Set to 0 by the card constructor and 1 by the player constructor; it decides how invoke casts
   * the fields.
   */
  public final int branch;
  public final long seasonId;

  public SeasonOpenTask(long seasonId, CardOptionsHelper cardOptionsHelper, VideoItem videoItem, VideoCardView videoCardView) {
    this.branch = 0;
    this.seasonId = seasonId;
    this.source = cardOptionsHelper;
    this.item = videoItem;
    this.extras = videoCardView;
  }

  public SeasonOpenTask(NativePlayerActivity nativePlayerActivity, long seasonId, String title, JSONObject extras) {
    this.branch = 1;
    this.source = nativePlayerActivity;
    this.seasonId = seasonId;
    this.item = title;
    this.extras = extras;
  }

  @Override
  public final Object invoke() {
    switch (this.branch) {
      case 0:
        CardOptionsHelper cardOptionsHelper = (CardOptionsHelper) this.source;
        VideoItem videoItem = (VideoItem) this.item;
        VideoCardView videoCardView = (VideoCardView) this.extras;
        // Starts a new thread on every invoke, and returns without waiting for the work to finish.
        new Thread(new TaskRunnable(this.seasonId, cardOptionsHelper, videoItem, videoCardView)).start();
        break;
      default:
        NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.source;
        String title = (String) this.item;
        JSONObject extras = (JSONObject) this.extras;
        CommentPanel commentPanel = nativePlayerActivity.commentPanel;
        // The comment panel may be null, so it is reset only when it exists.
        if (commentPanel != null) {
          commentPanel.reset();
        }
        Intent intent = new Intent(nativePlayerActivity, PgcDetailActivity.class);
        intent.putExtra("season_id", this.seasonId);
        intent.putExtra("title", title);
        // optString supplies the given fallback when extras has no cover key, so a missing cover
        // does not throw.
        intent.putExtra("cover", extras.optString("cover", ""));
        nativePlayerActivity.startActivity(intent);
        break;
    }
    return MediaHelper.UNIT;
  }
}
