package app.core;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The result list of the user page's search panel, by kind: kind 1 shows the found videos as
 * cards (the keyword marked in the titles), kind 0 the found feed posts as dynamics rows. Rows are
 * read from the panel's lists on every call; a click opens the video or the post.
 */
public final class SearchAdapterFactory extends ObservableAdapter {
    public final BiliSpaceSearch search;
    public final int kind;

    public SearchAdapterFactory(BiliSpaceSearch search, int kind) {
        this.search = search;
        this.kind = kind;
    }

    @Override
    public final int getItemCount() {
        return this.kind == 1 ? this.search.videoItems.size() : this.search.dynamicsItems.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (this.kind == 1) {
            VideoCardView card = new VideoCardView(context, false);
            ViewUtils.styleCard(card);
            card.setOnFocusChangeListener((view, focused) -> card.setFocused(focused));
            return new RecyclerView.ViewHolder(card) {
            };
        }
        Context2 itemView = new Context2(context, this.search.activity.themeColor);
        itemView.setClickable(true);
        ViewUtils.applyDefaultStyle(itemView);
        itemView.setOnFocusChangeListener(new FocusChangeListener(itemView, 1));
        return new SourceWrapper(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BiliSpaceSearch search = this.search;
        if (this.kind == 1) {
            VideoCardView card = (VideoCardView) holder.itemView;
            VideoItem video = (VideoItem) search.videoItems.get(position);
            card.bind(video, search.keyword);
            card.setFocused(card.hasFocus());
            card.setOnClickListener(view -> search.activity.openVideo(video));
            return;
        }
        Context2 itemView = ((SourceWrapper) holder).source;
        DynamicTimelineItem item = (DynamicTimelineItem) search.dynamicsItems.get(position);
        itemView.bind(item, itemView.hasFocus());
        itemView.setOnClickListener(view -> search.activity.openDynamic(item));
    }
}
