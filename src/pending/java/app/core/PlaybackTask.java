package app.core;

import com.elvetix.bt.NativePlayerActivity;

import org.json.JSONObject;

/**
 * Mode selects the behavior. Mode 0 fetches a reply page and posts the result. Mode 1 reports
 * whether the player has moved on.
 */
public final class PlaybackTask implements Action {

  public final int mode;
  public final int index;
  public final Object target;
  public final long position;

  public PlaybackTask(ChapterAdapter commentScrollState, long rootId, int replyPage) {
    this.mode = 0;
    this.target = commentScrollState;
    this.position = rootId;
    this.index = replyPage;
  }

  public PlaybackTask(long sentTimeMs, NativePlayerActivity activity, int taskType) {
    this.mode = 1;
    this.index = taskType;
    this.target = activity;
    this.position = sentTimeMs;
  }

  @Override
  public final Object invoke() {
    switch (this.mode) {
      case 0:
        // The comment section (ChapterAdapter): its target (oid) and comment area type; position
        // is the root comment whose first reply page is loaded.
        ChapterAdapter commentScrollState = (ChapterAdapter) this.target;
        BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
        long rootId = commentScrollState.oid;
        int replyPage = commentScrollState.commentType;
        long position = this.position;
        JSONObject jSONObject = BilibiliApi.getReplies(replyPage, 1, position, rootId);
        // The fetched result is handed to the state's handler, not handled here.
        commentScrollState.handler.post(
            new BackgroundTask(commentScrollState, jSONObject, position, this.index));
        return MediaHelper.UNIT;
      default:
        NativePlayerActivity activity = (NativePlayerActivity) this.target;
        int currentIndex = activity.cdnRequestSeq;
        boolean stale;
        // Returns true when the activity's index or position no longer matches the values captured
        // at construction.
        if (this.index == currentIndex && this.position == activity.videoSessionId) {
          stale = false;
        } else {
          stale = true;
        }
        return stale;
    }
  }
}
