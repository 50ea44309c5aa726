/*
 * Fetches one page and hands it back: run calls the owner's fetchPage with the page index, size
 * and key, then posts a ResultTask with the unchanged requestId, the page and the notify flag to
 * the owner's mainHandler. The result is therefore processed on that handler's thread, whichever
 * thread executed run.
 */
package app.core;

public final class PageLoadTask implements Runnable {
  public final FavoritesGridView owner;
  public final int pageIndex;
  public final int pageSize;
  public final int requestId;
  public final String key;
  public final boolean notifyOnLoad;

  public PageLoadTask(FavoritesGridView favoritesGridView, int pageIndex, int pageSize, String key, int requestId, boolean notifyOnLoad) {
    this.owner = favoritesGridView;
    this.pageIndex = pageIndex;
    this.pageSize = pageSize;
    this.key = key;
    this.requestId = requestId;
    this.notifyOnLoad = notifyOnLoad;
  }

  @Override
  public final void run() {
    FavoritesGridView favoritesGridView = this.owner;
    DetailPage request = favoritesGridView.fetchPage(this.pageIndex, this.pageSize, this.key);
    favoritesGridView.mainHandler.post(new ResultTask(this.requestId, favoritesGridView, request, this.notifyOnLoad));
  }
}
