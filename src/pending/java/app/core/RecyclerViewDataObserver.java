/*
 * Dispatches adapter change events to every registered AnimationPoster's RecyclerView. Insert,
 * remove, change and move each queue a typed update in the view's pending-update list and OR that
 * type into its flag bits. A layout pass is scheduled only when the queue was empty before, so a
 * burst of events shares one pass. A full data change skips the queue and requests layout when
 * nothing is pending.
 */
package app.core;

import android.database.Observable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class RecyclerViewDataObserver extends Observable {

    public final void notifyItemRangeChanged ( int i, int i2, Object obj ) {
        // Walking from the last observer down lets an observer unregister itself during the
        // callback without another being skipped.
        for ( int i3 = mObservers.size() - 1; i3 >= 0; i3-- ) {
            AnimationPoster animationPoster = ( AnimationPoster ) mObservers.get( i3 );
            RecyclerView recyclerView = animationPoster.recyclerView;
            recyclerView.j( null );
            LayoutManagerState state = recyclerView.m;
            ArrayList pending = state.pendingUpdates;
            boolean isRun = false;
            // Update type 4 marks a change, and the optional payload is carried only by this kind.
            int i4 = 4;
            if ( i2 >= 1 ) {
                pending.add( state.createUpdate( i4, i, i2, obj ) );
                state.flags |= i4;
                // Only the first queued update schedules layout. Example: three inserts in a row
                // schedule once, and the next two just append to the queue.
                if ( pending.size() == 1 ) isRun = true;
                if ( isRun ) animationPoster.scheduleLayout();
            }
        }
    }

    public final void notifyItemRangeInserted ( int i, int i2 ) {
        for ( int i3 = mObservers.size() - 1; i3 >= 0; i3-- ) {
            AnimationPoster animationPoster = ( AnimationPoster ) mObservers.get( i3 );
            RecyclerView recyclerView = animationPoster.recyclerView;
            recyclerView.j( null );
            LayoutManagerState state = recyclerView.m;
            ArrayList pending = state.pendingUpdates;
            boolean isRun = false;
            int i4 = 1;
            // A range with i2 below 1 queues nothing and leaves the flags untouched.
            if ( i2 >= 1 ) {
                pending.add( state.createUpdate( i4, i, i2, null ) );
                state.flags |= i4;
                if ( pending.size() == 1 ) isRun = true;
                if ( isRun ) animationPoster.scheduleLayout();
            }
        }
    }

    public final void notifyItemRangeRemoved ( int i, int i2 ) {
        for ( int i3 = mObservers.size() - 1; i3 >= 0; i3-- ) {
            AnimationPoster animationPoster = ( AnimationPoster ) mObservers.get( i3 );
            RecyclerView recyclerView = animationPoster.recyclerView;
            recyclerView.j( null );
            LayoutManagerState state = recyclerView.m;
            ArrayList pending = state.pendingUpdates;
            boolean isRun = false;
            // Type 2 marks a removal.
            int i4 = 2;
            if ( i2 >= 1 ) {
                pending.add( state.createUpdate( i4, i, i2, null ) );
                state.flags |= i4;
                if ( pending.size() == 1 ) isRun = true;
                if ( isRun ) animationPoster.scheduleLayout();
            }
        }
    }

    public final void notifyChanged () {
        for ( int i = mObservers.size() - 1; i >= 0; i-- ) {
            AnimationPoster animationPoster = ( AnimationPoster ) mObservers.get( i );
            RecyclerView recyclerView = animationPoster.recyclerView;
            recyclerView.j( null );
            recyclerView.p0.f = true;
            recyclerView.Y( true );
            // Requests layout directly only when no updates are queued, because queued updates
            // already lead to a layout pass.
            if ( !recyclerView.m.hasPendingUpdates() ) recyclerView.requestLayout();
        }
    }

    public final void notifyItemMoved ( int i, int i2 ) {
        for ( int i3 = mObservers.size() - 1; i3 >= 0; i3-- ) {
            AnimationPoster animationPoster = ( AnimationPoster ) mObservers.get( i3 );
            RecyclerView recyclerView = animationPoster.recyclerView;
            recyclerView.j( null );
            LayoutManagerState state = recyclerView.m;
            ArrayList pending = state.pendingUpdates;
            boolean isRun = false;
            int i4 = 8;
            // A move to the same position is ignored, and type 8 marks a move.
            if ( i != i2 ) {
                pending.add( state.createUpdate( i4, i, i2, null ) );
                state.flags |= i4;
                if ( pending.size() == 1 ) isRun = true;
                if ( isRun ) animationPoster.scheduleLayout();
            }
        }
    }

}
