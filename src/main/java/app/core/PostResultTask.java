/*
 * Fetches, for a favorites grid, the page after the one recorded in state. It then posts the
 * result back to the grid's main handler inside a PageResultTask that carries the listeners,
 * callback, item list and state.
 */
package app.core;

import java.util.ArrayList;

public final class PostResultTask implements Runnable {
   public final FavoritesGridView owner;
   public final int index;
   public final MutableInt state;
   public final String key;
   public final Flag listener;
   public final ValueTransform callback;
   public final ArrayList items;
   public final Flag finishListener;

   public PostResultTask(FavoritesGridView owner, int index, MutableInt state, String key, Flag listener, ValueTransform callback, ArrayList items, Flag finishListener) {
      this.owner = owner;
      this.index = index;
      this.state = state;
      this.key = key;
      this.listener = listener;
      this.callback = callback;
      this.items = items;
      this.finishListener = finishListener;
   }

   @Override
   public final void run() {
      MutableInt state = this.state;
      // state is only read here, not advanced; with state.value 2, page 3 is requested.
      int nextPage = state.value + 1;
      FavoritesGridView owner = this.owner;
      DetailPage page = owner.fetchPage(this.index, nextPage, this.key);
      owner.mainHandler.post(new PageResultTask(this.listener, page, owner, this.callback, this.items, state, this.finishListener, 0));
   }
}
