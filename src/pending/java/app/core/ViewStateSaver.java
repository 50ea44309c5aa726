/*
 * Saves or discards the view state of a grid item being recycled, keyed by its adapter position.
 * The choice follows the layout manager's save policy and is stored in that policy object's
 * childStates pool. Items with no position (-1) are left alone. Policies other than 1, 2 and 3
 * keep nothing and remove nothing.
 */
package app.core;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import androidx.leanback.widget.GridLayoutManager;

public final class ViewStateSaver implements Callback6 {
    public final ColumnGridLayout host;

    public ViewStateSaver(ColumnGridLayout columnGridLayout) {
        this.host = columnGridLayout;
    }

    @Override // app.core.Callback6
    public final void saveState(GridItemHolder viewHolder) {
        GridLayoutManager layoutManager = this.host.layoutManager;
        layoutManager.getClass();
        int position = viewHolder.position();
        if (position != -1) {
            RingBuffer2 ringBuffer2 = layoutManager.b0;
            int policy = ringBuffer2.savePolicy;
            // Policies 2 and 3 store the view's state; policy 1 drops any stored state
            if (policy != 1) {
                // With no pool, nothing is stored. Otherwise the item's whole view hierarchy state
                // goes in under its position as a string, for example "7" for position 7,
                // replacing what the pool's put does with an existing entry.
                if ((policy == 2 || policy == 3) && (ObjectPool) ringBuffer2.childStates != null) {
                    String valueOf = String.valueOf(position);
                    SparseArray<Parcelable> sparseArray = new SparseArray<>();
                    View itemView = viewHolder.itemView;
                    itemView.saveHierarchyState(sparseArray);
                    ((ObjectPool) ringBuffer2.childStates).put(valueOf, sparseArray);
                    return;
                }
                return;
            }
            ObjectPool objectPool = (ObjectPool) ringBuffer2.childStates;
            // Removal is skipped when the pool is missing or empty.
            if (objectPool != null && objectPool.size() != 0) {
                ((ObjectPool) ringBuffer2.childStates).remove(String.valueOf(position));
            }
        }
    }
}
