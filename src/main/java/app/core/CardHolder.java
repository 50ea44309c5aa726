package app.core;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a search-result card that Preconditions.createCardView builds and tags on the
 * card, so bindCard can fill them: cover, one-line title, one-line summary (category, date,
 * score), one-line footer label and the multi-line description (info).
 */
public final class CardHolder {
    public final ImageView image;
    public final TextView title;
    public final TextView summary;
    public final TextView footer;
    public final TextView info;

    public CardHolder(ImageView image, TextView title, TextView summary, TextView footer, TextView info) {
        this.image = image;
        this.title = title;
        this.summary = summary;
        this.footer = footer;
        this.info = info;
    }
}
