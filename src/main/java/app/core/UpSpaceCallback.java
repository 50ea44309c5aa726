/*
 * One ValueTransform that serves several UpSpaceActivity callbacks, with the action picked by the
 * type code given at construction. Codes 0 and 2 load the given page of videos. Code 1 selects the
 * last-row grid item nearest an anchor view, 4 forwards a tab index, 5 requests more collection
 * videos, and 3, 6 and any other code scroll to the top. Every branch returns MediaHelper.UNIT.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.elvetix.bt.UpSpaceActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class UpSpaceCallback implements ValueTransform {
    public final int type;
    public final UpSpaceActivity activity;

    public UpSpaceCallback(UpSpaceActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object param) {
        switch (this.type) {
            case 0: {
                int page = (Integer) param;
                this.activity.loadVideos(page, false);
                return MediaHelper.UNIT;
            }
            case 1: {
                View it = (View) param;
                UtilsKt.checkParameterIsNotNull("anchor", it);
                ArrayList videoGridItems = this.activity.videoItems;
                ScreenGridView mediaGrid = this.activity.contentList;
                Object first = null;
                if (mediaGrid == null) {
                    mediaGrid = null;
                }
                if (mediaGrid != null) {
                    int columns = AppPrefs.videoGridColumns();
                    int lastIndex = videoGridItems.size() - 1;
                    // Start of the last row: with 10 items and 4 columns, 9 / 4 × 4 = 8, so items
                    // 8 and 9 are candidates. An empty list gives 0.
                    int firstIndex = (lastIndex < 0 ? 0 : lastIndex) / columns * columns;
                    // Reused for the anchor and then for each item; every getLocationOnScreen call
                    // overwrites it.
                    int[] location2 = new int[2];
                    it.getLocationOnScreen(location2);
                    int anchorCenter = location2[0] + it.getWidth() / 2;
                    // Find the item of the last row whose center is closest to the anchor.
                    IntRange range = UtilsKt.exclusiveRange(firstIndex, videoGridItems.size());
                    ArrayList candidates = new ArrayList();
                    Iterator iterator = range.iterator();
                    while (((IntIterator) iterator).hasNext) {
                        int cursor = ((IntIterator) iterator).nextInt();
                        // Positions whose view is not currently laid out have no holder and are
                        // left out.
                        RecyclerView.ViewHolder holder = mediaGrid.findViewHolderForAdapterPosition(cursor);
                        View view;
                        SaveResult candidate = null;
                        if (holder != null && (view = holder.itemView) != null) {
                            view.getLocationOnScreen(location2);
                            Integer index = cursor;
                            int left = location2[0];
                            Integer distance = Math.abs(view.getWidth() / 2 + left - anchorCenter);
                            candidate = new SaveResult(index, distance);
                        }
                        if (candidate == null) continue;
                        candidates.add(candidate);
                    }
                    Iterator candidateIterator = candidates.iterator();
                    // Keeps the first candidate with the smallest distance; a later tie does not
                    // replace it because the comparison is strict.
                    if (candidateIterator.hasNext()) {
                        first = candidateIterator.next();
                        if (candidateIterator.hasNext()) {
                            int minDistance = ((Number) ((SaveResult) first).second).intValue();
                            do {
                                Object nextitem = candidateIterator.next();
                                int distanceValue = ((Number) ((SaveResult) nextitem).second).intValue();
                                if (minDistance <= distanceValue) continue;
                                first = nextitem;
                                minDistance = distanceValue;
                            } while (candidateIterator.hasNext());
                        }
                    }
                    SaveResult nearest = (SaveResult) first;
                    // Falls back to the start of the last row when no candidate had a view.
                    mediaGrid.selectPosition(nearest != null ? ((Number) nearest.first).intValue() : firstIndex, true);
                }
                return MediaHelper.UNIT;
            }
            case 2: {
                int page = (Integer) param;
                this.activity.loadVideos(page, false);
                return MediaHelper.UNIT;
            }
            // The Integer is only unboxed, so a null or wrongly typed value throws before
            // scrolling.
            case 3: {
                ((Integer) param).intValue();
                this.activity.scrollToTop();
                return MediaHelper.UNIT;
            }
            case 4: {
                int rawIndex = (Integer) param;
                boolean hasLocateTab = this.activity.locateTab != null;
                // With a locate tab present the index is shifted down by one, so raw 3 becomes 2.
                this.activity.onTabClick(hasLocateTab ? rawIndex - 1 : rawIndex);
                return MediaHelper.UNIT;
            }
            case 5: {
                ValueTransform onDone = (ValueTransform) param;
                UtilsKt.checkParameterIsNotNull("onDone", onDone);

                // onDone gets false right away when there is nothing more to load; otherwise it is
                // handed to loadCollectionVideos.
                if (this.activity.listMode == ListMode.COLLECTION_VIDEOS && activity.collectionVideosHasMore) {
                    this.activity.loadCollectionVideos(false, onDone);
                } else {
                    onDone.invoke(Boolean.FALSE);
                }
                return MediaHelper.UNIT;
            }
            // As in case 3, the Boolean is only unboxed before scrolling.
            case 6: {
                ((Boolean) param).booleanValue();
                this.activity.scrollToTop();
                return MediaHelper.UNIT;
            }
        }
        ((Boolean) param).booleanValue();
        this.activity.scrollToTop();
        return MediaHelper.UNIT;
    }
}
