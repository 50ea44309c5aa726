package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvetix.bt.R;
import com.elvetix.bt.UpSpaceActivity;

import java.util.List;

/**
 * The user page's content grid in every list mode but dynamics (UpSpaceAdapter has those): the
 * up's videos, its collections and a collection's videos, its saved folders and a folder's
 * videos. Rows are read from the activity's list of the current mode on every call; a click goes
 * to ClickHandler kind 24, which opens the row by that mode.
 */
public final class VideoAdapter extends ObservableAdapter {
    public final UpSpaceActivity activity;

    public VideoAdapter(UpSpaceActivity activity) {
        this.activity = activity;
    }

    /** The rows of the current list mode. */
    public final List items() {
        switch (activity.listMode) {
            case VIDEOS:
                return activity.videoItems;
            case COLLECTION_LIST:
                return activity.collections;
            case COLLECTION_VIDEOS:
                return activity.collectionVideos;
            case SAVED_LIST:
                return activity.savedList;
            case SAVED_VIDEOS:
                return activity.savedItems;
            default:
                return EmptyList.INSTANCE;
        }
    }

    /** The rows changed (a page loaded or the list mode switched). */
    public final void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items().size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        VideoCardView card = new VideoCardView(context, false);
        ViewUtils.styleCard(card);
        card.setOnFocusChangeListener((view, focused) -> card.setFocused(focused));
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoCardView card = (VideoCardView) holder.itemView;
        Object item = items().get(position);
        if (item instanceof VideoItem) {
            card.bind((VideoItem) item);
        } else if (item instanceof CollectionInfo) {
            CollectionInfo collection = (CollectionInfo) item;
            bindFolder(card, collection.name, collection.cover, collection.total);
        } else if (item instanceof SavedItem) {
            SavedItem folder = (SavedItem) item;
            bindFolder(card, folder.title, folder.cover, folder.count);
        }
        card.setFocused(card.hasFocus());
        // A fresh listener on each bind because item views are recycled between positions.
        card.setOnClickListener(new ClickHandler(holder, activity, 24));
    }

    /** A collection or folder card: its name, cover and number of videos. */
    private static void bindFolder(VideoCardView card, String title, String cover, int count) {
        card.setFocused(false);
        card.video = null;
        card.titleText.setText(title);
        card.infoText.setText(card.getContext().getString(R.string.up_space_video_count, count));
        card.durationText.setVisibility(View.GONE);
        card.badgeText.setVisibility(View.GONE);
        card.bottomProgress.setVisibility(View.GONE);
        card.tagsText.setVisibility(View.GONE);
        if (cover != null && !cover.isEmpty()) {
            Glide.with(card.getContext()).load(cover).into(card.cover);
        } else {
            card.clearCover();
        }
    }
}
