package app.core;

import android.view.View;

import java.util.ArrayList;

/**
 * Long press on a saved moment of a local favourite (kind 0): the moment is deleted from the local
 * favourites and from the list. When it was the video's last moment the video goes too: its card
 * leaves the manager panel (the list's remover) and the list closes.
 */
public final class EntryLongClickListener implements View.OnLongClickListener {
    public final TabListBuilder dialog;
    public final LocalFavNode node;
    public final int kind;

    public EntryLongClickListener(TabListBuilder dialog, LocalFavNode node, int kind) {
        this.dialog = dialog;
        this.node = node;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View v) {
        TabListBuilder dialog = this.dialog;
        ArrayList<LocalFavVideo> entries = LocalFavorites.entries;
        for (int i = 0; i < entries.size(); i++) {
            LocalFavVideo video = entries.get(i);
            if (!UtilsKt.areEqual(video.bvid, dialog.bvid)) {
                continue;
            }
            ArrayList<Object> nodes = new ArrayList<>(video.nodes);
            for (int n = nodes.size() - 1; n >= 0; n--) {
                LocalFavNode other = (LocalFavNode) nodes.get(n);
                if (other.cid == this.node.cid && other.positionMs == this.node.positionMs) {
                    nodes.remove(n);
                }
            }
            if (nodes.isEmpty()) {
                entries.remove(i);
            } else {
                entries.set(i, LocalFavVideo.copyWithUpdate(video, System.currentTimeMillis(), nodes));
            }
            LocalFavorites.save();
            if (nodes.isEmpty()) {
                dialog.remover.invoke();
                OverlayDismisser overlay = dialog.adapter;
                if (overlay != null) {
                    overlay.dismiss(true);
                }
                return true;
            }
            break;
        }
        dialog.items.remove(this.node);
        if (dialog.tablist != null) {
            dialog.tablist.notifyDataSetChanged();
        }
        return true;
    }
}
