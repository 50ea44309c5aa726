/*
 * Handles a click that commits checkbox changes made to a list of ChatItem entries. It compares
 * each item's local flag with its checked state and gathers the ids that changed. It then sends
 * them to a BackgroundTask4 on the activity's executor, or closes the dialog when nothing changed.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class MarkReadClickListener implements View.OnClickListener {

    public final NativePlayerActivity activity;
    public final ArrayList items;
    public final long targetId;
    public final TextView statusView;

    public MarkReadClickListener(NativePlayerActivity nativePlayerActivity, ArrayList arrayList, long j, TextView textView) {
        this.activity = nativePlayerActivity;
        this.items = arrayList;
        this.targetId = j;
        this.statusView = textView;
    }

    @Override
    public final void onClick(View view) {
        NativePlayerActivity nativePlayerActivity = this.activity;
        // While favoriteLoading stays set, clicks return here without work, so a second task
        // cannot be started on top of one already submitted.
        if (nativePlayerActivity.favoriteLoading) {
            return;
        }
        ArrayList arrayList = this.items;
        ArrayList addedItems = new ArrayList();
        for (Object obj : arrayList) {
            ChatItem chatItem = (ChatItem) obj;
            // Added ids come from items that are checked but not local. Removed ids come from
            // items that are local but unchecked. For example, A(id 5, not local, checked), B(id
            // 9, local, unchecked) and C(local, checked) give added [5] and removed [9]; C is
            // unchanged and sent nowhere.
            if (!chatItem.local && chatItem.checked) {
                addedItems.add(obj);
            }
        }
        ArrayList addedIds = new ArrayList(CollectionUtils.collectionSizeOrDefault(addedItems, 10));
        Iterator it = addedItems.iterator();
        while (it.hasNext()) {
            addedIds.add(Long.valueOf(((ChatItem) it.next()).id));
        }
        ArrayList removedItems = new ArrayList();
        for (Object obj : arrayList) {
            ChatItem chatItem = (ChatItem) obj;
            if (chatItem.local && !chatItem.checked) {
                removedItems.add(obj);
            }
        }
        ArrayList removedIds = new ArrayList(CollectionUtils.collectionSizeOrDefault(removedItems, 10));
        Iterator it2 = removedItems.iterator();
        while (it2.hasNext()) {
            removedIds.add(Long.valueOf(((ChatItem) it2.next()).id));
        }
        // With no change on either side, no request is made and the dialog just closes.
        if (addedIds.isEmpty() && removedIds.isEmpty()) {
            nativePlayerActivity.dismissDialog();
            return;
        }
        // The flag is set before the task is submitted, so clicks that arrive after this point hit
        // the guard above.
        nativePlayerActivity.favoriteLoading = true;
        // Each id list becomes one comma-separated string, for example [5, 12] gives "5,12".
        String addedJoined = ListUtils.joinToString(addedIds, ",", null, null, 62);
        String removedJoined = ListUtils.joinToString(removedIds, ",", null, null, 62);
        nativePlayerActivity.executor.execute(new BackgroundTask4(this.targetId, addedJoined, removedJoined, this.statusView, nativePlayerActivity, arrayList));
    }
}
