package app.core;

import android.content.Context;
import android.net.Uri;
import android.util.SparseIntArray;

import java.io.File;

public abstract class SpanSizeLookup implements MediaSourceFactory {

  public final Object spanSizeCache;
  public final Object groupCache;

  public abstract int getSpanSize(int position);

  /** Returns the index of the group (row or column) that holds the item at the given position. */
  public int getSpanGroupIndex(int adapterPosition, int spanCount) {
      int positionSpanSize = getSpanSize(adapterPosition);

      int span = 0;
      int groupIndex = 0;
      for (int i = 0; i < adapterPosition; i++) {
          int size = getSpanSize(i);
          span += size;
          if (span == spanCount) {
              span = 0;
              groupIndex++;
          } else if (span > spanCount) {
              // did not fit, moving to next row / column
              span = size;
              groupIndex++;
          }
      }
      return span + positionSpanSize <= spanCount ? groupIndex : groupIndex + 1;
  }

  /** Returns the span index of the item at the given position within its group. */
  public int getSpanIndex(int position, int spanCount) {
      int positionSpanSize = getSpanSize(position);
      if (positionSpanSize == spanCount) {
          return 0;
      }

      int span = 0;
      for (int i = 0; i < position; i++) {
          int size = getSpanSize(i);
          span += size;
          if (span == spanCount) {
              span = 0;
          } else if (span > spanCount) {
              // did not fit, moving to the next row / column
              span = size;
          }
      }
      return span + positionSpanSize <= spanCount ? span : 0;
  }



  /**
   * This constructor stores a Context and a Class, which build() casts back.
   */
  public SpanSizeLookup(Context context, Class dataClass) {
      this.spanSizeCache = context;
      this.groupCache = dataClass;
  }

  @Override
  public ResourceDecoder2 build(CallDispatcher multiFactory) {
      Class modelClass = (Class) groupCache;
      return new UriLoaderFactory(
              (Context) spanSizeCache,
              multiFactory.buildLoader(File.class, modelClass),
              multiFactory.buildLoader(Uri.class, modelClass),
              modelClass);
  }

  /**
   * The cast works only after the no-arg constructor; otherwise it throws ClassCastException.
   */
  public void clearCache() {
    ((SparseIntArray) spanSizeCache).clear();
  }

    public SpanSizeLookup() {
      this.spanSizeCache = new SparseIntArray();
       this.groupCache = new SparseIntArray();
  }
}
