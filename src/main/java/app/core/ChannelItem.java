package app.core;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of the watch statistics' channel list in ListAdapter: a round avatar, then the channel
 * title over a line with its video count. The row layout comes from the adapter and the
 * children are added here.
 */
public final class ChannelItem extends RecyclerView.ViewHolder {
    public final ListAdapter owner;
    public final LinearLayout container;
    public final ImageView icon;
    public final TextView primaryText;
    public final TextView secondaryText;

    public ChannelItem(ListAdapter owner, LinearLayout container) {
        super(container);
        this.owner = owner;
        this.container = container;
        float scale = ((WatchStatsView) owner.getOwner()).scale;
        // At scale 2 the avatar is 64 px with 16 px to the text.
        int avatarSize = (int) (32 * scale);
        icon = new ImageView(container.getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        iconParams.rightMargin = (int) (8 * scale);
        container.addView(icon, iconParams);
        LinearLayout column = new LinearLayout(container.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        primaryText = new TextView(container.getContext());
        ViewUtils.setTextSizeSp((float) (14.0 * AppPrefs.appFontScale()), primaryText);
        primaryText.setMaxLines(1);
        primaryText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        column.addView(primaryText, new LinearLayout.LayoutParams(-1, -2));
        secondaryText = new TextView(container.getContext());
        ViewUtils.setTextSizeSp((float) (11.0 * AppPrefs.appFontScale()), secondaryText);
        secondaryText.setTextColor(AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF);
        secondaryText.setMaxLines(1);
        column.addView(secondaryText, new LinearLayout.LayoutParams(-1, -2));
        container.addView(column, new LinearLayout.LayoutParams(0, -2, 1f));
    }
}
