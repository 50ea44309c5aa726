/*
 * Shows a list of followed users as horizontal cards, each with a round avatar, a bold name and a
 * one-line signature. The item list is held by reference and is either replaced by submitList or
 * extended by appendItems, each followed by the matching RecyclerView notification. Every bind
 * rebuilds the card's children from scratch and installs new click, focus and key listeners built
 * from this adapter, the user and the holder. Binding one of the last four rows runs onNearEnd, so
 * the host learns when the end of the list is close.
 */
package com.elvetix.bt.views;

import common.Action;
import common.CollectionUtils;
import common.Checks;
import common.DrawableUtil;
import common.EmptyLists;
import common.FollowingHost;
import common.ImageRequestBuilder;
import common.ImageTransform;
import common.ItemCallback;
import common.StringUtil;
import common.UiSettings;
import common.UpClickListener;
import common.UserFocusListener;
import common.UserItem;
import common.UserKeyListener;
import common.ViewUtil;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.R;

import java.util.List;

/** 用户卡片列表 Adapter */
public final class FollowingTabView$FollowingUserAdapter extends RecyclerView.Adapter<FollowingTabView$FollowingUserAdapter.VH> {
    private final Action onNearEnd;
    /**
     * Starts as the shared empty list; submitList stores the caller's list itself without copying,
     * so any later change the caller makes to it shows up here without a notification.
     */
    public List<UserItem> items;
    public final Action onLeftEdge;
    public final Action onTopEdge;
    public final ItemCallback onItemClick;
    /**
     * Supplies the screen density that converts every dp size in this adapter to pixels.
     */
    final FollowingHost owner;

    public FollowingTabView$FollowingUserAdapter(FollowingHost owner, ItemCallback onItemClick, Action onLeftEdge, Action onTopEdge, Action onNearEnd) {
        Checks.checkParam(onItemClick, "onItemClick");
        Checks.checkParam(onLeftEdge, "onLeftEdge");
        Checks.checkParam(onTopEdge, "onTopEdge");
        Checks.checkParam(onNearEnd, "onNearEnd");
        this.owner = owner;
        this.onItemClick = onItemClick;
        this.onLeftEdge = onLeftEdge;
        this.onTopEdge = onTopEdge;
        this.onNearEnd = onNearEnd;
        this.items = EmptyList.INSTANCE;
    }

    /**
     * Adds to the end. With 5 items and 3 added, items becomes the combined list and rows 5 to 7
     * are reported as inserted. An empty list returns early with no notification.
     */
    public final void appendItems(List<UserItem> added) {
        Checks.checkParam(added, "added");
        if (added.isEmpty()) return;
        int oldSize = items.size();
        items = CollectionUtils.plus(items, added);
        notifyItemRangeInserted(oldSize, added.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list reference and redraws every row, because no per-row difference is
     * computed.
     */
    public final void submitList(List<UserItem> list) {
        Checks.checkParam(list, "list");
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Checks.checkParam(holder, "holder");
        UserItem user = items.get(position);
        Checks.checkParam(user, "user");
        String sign = user.sign;
        LinearLayout card = holder.card;
        // Holders are reused, so the previous user's views are removed before the avatar, spacer
        // and text column are added again.
        card.removeAllViews();
        // The avatar side is 40dp, which is 80 pixels square at density 2.0.
        int avatarSize = (int) (40 * owner.density);
        ImageView cover = new ImageView(card.getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable oval = new GradientDrawable();
        // Shape 1 is GradientDrawable.OVAL, which gives the avatar a round background that stays
        // visible when no image is loaded.
        oval.setShape(1);
        oval.setColor(-13421773);
        cover.setBackground(oval);
        card.addView(cover, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        String avatarUrl = user.avatarUrl;
        // An empty URL skips the image request and leaves only the oval background.
        if (avatarUrl.length() > 0) {
            // URLs that already contain an @ are used unchanged; all others get the @80w_80h.webp
            // suffix appended.
            String finalUrl = StringUtil.contains(avatarUrl, "@", false) ? avatarUrl : avatarUrl + "@80w_80h.webp";
            ((ImageRequestBuilder) ((ImageRequestBuilder) com.bumptech.glide.Glide.with(card.getContext())
                .o(finalUrl)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE))
                .transform(new ImageTransform(), true))
                .into(cover);
        }
        // A 10dp-wide, 1px-high empty view spaces the avatar from the text column.
        card.addView(new View(card.getContext()), new LinearLayout.LayoutParams((int) (10 * owner.density), 1));
        LinearLayout info = new LinearLayout(card.getContext());
        info.setOrientation(1);
        TextView name = new TextView(card.getContext());
        name.setText(user.name);
        name.setTextColor(-905969665);
        name.setTextSize(2, (float) (20.0f * UiSettings.textScale()));
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setMaxLines(1);
        name.setEllipsize(TextUtils.TruncateAt.END);
        // Set on each bind, so titleView is null until the holder is bound for the first time.
        holder.titleView = name;
        info.addView(name, new LinearLayout.LayoutParams(-1, -2));
        TextView signTv = new TextView(card.getContext());
        // An empty signature shows the following_user_sign_empty string instead.
        signTv.setText(sign.length() == 0 ? card.getContext().getString(R.string.following_user_sign_empty) : sign);
        signTv.setTextColor(UiSettings.isLightTheme() ? 1543503872 : 1560281087);
        signTv.setTextSize(2, (float) (14.0f * UiSettings.textScale()));
        signTv.setMaxLines(1);
        signTv.setEllipsize(TextUtils.TruncateAt.END);
        info.addView(signTv, new LinearLayout.LayoutParams(-1, -2));
        // Width 0 with weight 1 lets the text column fill whatever space the avatar and spacer
        // leave, so long names and signatures are cut off with an ellipsis.
        card.addView(info, new LinearLayout.LayoutParams(0, -2, 1.0f));
        card.setOnClickListener(new UpClickListener(this, user, 2));
        card.setOnFocusChangeListener(new UserFocusListener(0, holder));
        card.setOnKeyListener(new UserKeyListener(holder, position, this, user));
        // With 20 items, binding positions 16 to 19 runs the callback; with 4 or fewer items,
        // every bind runs it. It runs again each time one of these rows is rebound.
        if (position >= items.size() - 4) {
            onNearEnd.run();
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        Checks.checkParam(parent, "parent");
        LinearLayout card = new LinearLayout(parent.getContext());
        // Horizontal orientation with gravity 16 (center_vertical) puts the avatar and text on one
        // vertically centred row.
        card.setOrientation(0);
        card.setGravity(16);
        int dp8h = (int) (8 * owner.density);
        int dp6v = (int) (6 * owner.density);
        // Passes 8dp horizontal and 6dp vertical values, together with the card, to build the card
        // background.
        GradientDrawable background = DrawableUtil.createBackground(card, dp8h, dp6v, dp8h, dp6v);
        DrawableUtil.styleBackground(10, owner.density, background, -14013910);
        card.setBackground(background);
        ViewUtil.prepare(card);
        return new VH(card);
    }

    public final class VH extends RecyclerView.ViewHolder {
        public final LinearLayout card;
        public TextView titleView;

        public VH(LinearLayout card) {
            super(card);
            Checks.checkParam(card, "card");
            this.card = card;
        }
    }
}
