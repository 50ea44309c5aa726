package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * Mode selects the behavior. Mode 0 fetches a reply page and posts the result. Mode 1 reports
 * whether the player has moved on. Mode 2 plays a retried single-stream answer.
 */
public final class PlaybackTask implements Action, Runnable {

  public final int mode;
  public final int index;
  public final Object target;
  public final long position;
  public PlayInfo info;
  public long startMs;
  public List backups;

  public PlaybackTask(ChapterAdapter commentScrollState, long rootId, int replyPage) {
    this.mode = 0;
    this.target = commentScrollState;
    this.position = rootId;
    this.index = replyPage;
  }

  /**
   * Mode 2: the retried play-url answer {@code info} of request {@code requestId} is a single
   * stream (its url in message): it plays from {@code startMs}, with {@code backups} as the
   * other urls.
   */
  public PlaybackTask(long requestId, NativePlayerActivity activity, PlayInfo info, long startMs, List backups, int mode) {
    this.mode = mode;
    this.index = 0;
    this.target = activity;
    this.position = requestId;
    this.info = info;
    this.startMs = startMs;
    this.backups = backups;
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
      case 2: {
        NativePlayerActivity player = (NativePlayerActivity) this.target;
        // An answer of an older request is dropped.
        if (this.position == player.playRequestId && !player.isFinishing()) {
          NativePlayerActivity.loadStream(player, this.info.message, false, null, this.startMs, this.backups, false, 0L, 96);
        }
        return MediaHelper.UNIT;
      }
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

  /** Posted to the UI thread (mode 2 from BackgroundTask 3): runs the task. */
  @Override
  public final void run() {
    invoke();
  }
}
