/*
 * Adapter for the following list. An optional header row holds a horizontal list of followed
 * creators, and it is followed by one row per user. The header is built once when its holder is
 * created, and it is refreshed only through the adapter it stores in state.upAdapter. User rows
 * are rebuilt from scratch on every bind, with click, long-click, focus and key handlers attached.
 * Binding a row near the end of items invokes loadMoreListener.
 */
package app.core;

import android.view.Gravity;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注用户列表 Adapter：可选的横向头部行（类型 0）与用户条目（类型 1）。
 */
public final class UserListAdapter extends ObservableAdapter {
    public final FollowingView state;
    /**
     * Shifts every user position by one. It must be set to match whether position 0 is the header,
     * or the user indices go wrong.
     */
    public boolean hasHeader;
    public final ActionHandler3 clickListener;
    public final ActionHandler3 longClickListener;
    public final ActionDispatcher3 focusListener;
    public final ActionDispatcher3 keyListener;
    public final ActionDispatcher3 loadMoreListener;
    /**
     * Starts as the shared empty list, so the count is 0 until a real list is assigned.
     */
    public List items = EmptyList.INSTANCE;

    public UserListAdapter(
            FollowingView state,
            ActionHandler3 clickListener,
            ActionHandler3 longClickListener,
            ActionDispatcher3 focusListener,
            ActionDispatcher3 keyListener,
            ActionDispatcher3 loadMoreListener) {
        this.state = state;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.focusListener = focusListener;
        this.keyListener = keyListener;
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public final int getItemCount() {
        // For example, with a header and 10 users the count is 11.
        return (hasHeader ? 1 : 0) + items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Only position 0 can be the header, and only when hasHeader is set. Every other position
        // is a user row.
        if (hasHeader && position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All sizes below are dp values multiplied by this density.
        float d = state.density;
        if (viewType == 0) {
            RecyclerView recyclerView = new RecyclerView(parent.getContext(), null);
            parent.getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), 0, false));
            recyclerView.setClipChildren(false);
            recyclerView.setClipToPadding(false);
            recyclerView.setHasFixedSize(false);
            recyclerView.setFocusable(false);
            // The container itself is not focusable, and focus goes to its children first.
            recyclerView.setDescendantFocusability(/* FOCUS_AFTER_DESCENDANTS */ 0x00040000);
            recyclerView.setPadding(
                    (int) (4 * d),
                    (int) (2 * d),
                    (int) (4 * d),
                    0);
            recyclerView.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            /* MATCH_PARENT */ -1, /* WRAP_CONTENT */ -2));
            ListAdapter adapter = new ListAdapter(state);
            recyclerView.setAdapter(adapter);
            // Stores the inner adapter in shared state, which is how later header updates reach
            // it.
            state.upAdapter = adapter;
            ArrayList newItems = state.followedUps;
            ArrayList adapterItems = (ArrayList) adapter.items;
            // Seeds the header with the current followedUps list. It is not filled again in
            // onBindViewHolder.
            adapterItems.clear();
            adapterItems.addAll(newItems);
            adapter.notifyDataSetChanged();
            return new PickerViewHolder(recyclerView);
        }
        Context context = parent.getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        int padH = (int) (8 * d);
        int padV = (int) (6 * d);
        GradientDrawable bg =
                UiHelper.paddedDrawable(
                        linearLayout, padH, padV, padH, padV);
        bg.setCornerRadius(10 * d);
        // The row background uses a translucent white fill in the light theme and a translucent
        // dark fill otherwise.
        bg.setColor(AppPrefs.isLightTheme() ? 0x66FFFFFF : 0x4D2A2A2A);
        linearLayout.setBackground(bg);
        ViewUtils.decorate(linearLayout);
        return new ItemHolder3(this, linearLayout);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        // Header holders are skipped here because their content was filled at creation.
        if (holder instanceof PickerViewHolder) {
            return;
        }
        if (!(holder instanceof ItemHolder3)) {
            return;
        }
        // Maps an adapter position back to an item index. For example, with a header, position 3
        // reads items[2].
        int userIndex = hasHeader ? position - 1 : position;
        FollowingUser user = (FollowingUser) items.get(userIndex);
        ItemHolder3 itemHolder = (ItemHolder3) holder;
        String uname = user.uname;
        String sign = user.sign;
        String face = user.face;
        // Cancels any pending work on the recycled holder before the row is rebuilt.
        itemHolder.helper.cancelPending();
        LinearLayout linearLayout = itemHolder.row;
        // A recycled row may still hold a previous user's views, so it is cleared before being
        // built again.
        linearLayout.removeAllViews();
        UserListAdapter userListAdapter = itemHolder.owner;

        float d = userListAdapter.state.density;
        // For example, at density 2.0 the avatar is 80 px square.
        int avatarSize = (int) (40 * userListAdapter.state.density);
        Context context = linearLayout.getContext();
        FrameLayout frameLayout = new FrameLayout(context);
        Context context2 = linearLayout.getContext();
        ImageView imageView = new ImageView(context2);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(AppPrefs.isLightTheme() ? 0xFFDFE1E5 : 0xFF2D2D2D);
        imageView.setBackground(bg);
        frameLayout.addView(
                imageView, new FrameLayout.LayoutParams(avatarSize, avatarSize));

        if (user.hasUpdate) {
            int ringStroke = (int) (1.5f * d);
            int ringBase = (int) (9 * d);
            // The dot is the base plus a stroke on each side. At density 2.0 the stroke is 3, the
            // base 18 and the size 24 px.
            int ringSize = ringBase + 2 * ringStroke;
            Context context3 = linearLayout.getContext();
            View ring = new View(context3);
            GradientDrawable ringBg = new GradientDrawable();
            ringBg.setShape(GradientDrawable.OVAL);
            ringBg.setColor(0xFFFB7299);
            ringBg.setStroke(ringStroke, 0xFFFFFFFF);
            ring.setBackground(ringBg);
            FrameLayout.LayoutParams ringLp =
                    new FrameLayout.LayoutParams(ringSize, ringSize);
            // The dot's corner depends on isLive, so it does not sit where the live badge goes.
            ringLp.gravity = user.isLive ? 8388661 : 8388693;
            frameLayout.addView(ring, ringLp);
        }

        if (user.isLive) {
            Context context4 = linearLayout.getContext();
            LiveBadgeView badgeView = new LiveBadgeView(context4);
            String string = linearLayout.getContext().getString(R.string.live_badge_living);
            badgeView.text = string;
            badgeView.invalidate();
            FrameLayout.LayoutParams badgeLp =
                    new FrameLayout.LayoutParams(
                            avatarSize, (int) (13 * d));
            badgeLp.gravity = 81;
            frameLayout.addView(badgeView, badgeLp);
        }

        linearLayout.addView(
                frameLayout,
                new LinearLayout.LayoutParams(avatarSize, avatarSize));

        // An empty face URL skips the image request, which leaves only the oval placeholder
        // background.
        if (face.length() > 0) {
            String avatarUrl = face;
            if (!StringUtils2.contains(avatarUrl, "@", false)) {
                avatarUrl = avatarUrl.concat("@80w_80h.webp");
            }
            ((ImageRequest2) ((ImageRequest2) com.bumptech.glide.Glide.with(linearLayout.getContext())
                            .load(avatarUrl)
                            .overrideSize(Integer.MIN_VALUE, Integer.MIN_VALUE))
                    .registerTransformations(new CircleCrop(), true))
                    .into(imageView);
        }

        Context context6 = linearLayout.getContext();
        linearLayout.addView(
                new View(context6),
                new LinearLayout.LayoutParams((int) (10 * d), 1));

        Context context7 = linearLayout.getContext();
        LinearLayout nameColumn = new LinearLayout(context7);
        nameColumn.setOrientation(LinearLayout.VERTICAL);

        Context context8 = linearLayout.getContext();
        TextView nameView = new TextView(context8);
        nameView.setText(uname);
        nameView.setTextColor(
                AppPrefs.isLightTheme() ? 0x99000000 : 0xC9FFFFFF);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 20.0), nameView);
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        itemHolder.title = nameView;
        nameColumn.addView(
                nameView,
                new LinearLayout.LayoutParams(
                        /* MATCH_PARENT */ -1, /* WRAP_CONTENT */ -2));

        Context context9 = linearLayout.getContext();
        TextView signView = new TextView(context9);
        // An empty signature shows a placeholder string instead of a blank line.
        String signText = sign.length() == 0
                ? linearLayout.getContext().getString(R.string.following_user_sign_empty)
                : sign;
        signView.setText(signText);
        signView.setTextColor(
                AppPrefs.isLightTheme() ? 0x42000000 : 0x5CFFFFFF);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 14.0), signView);
        signView.setMaxLines(1);
        signView.setEllipsize(TextUtils.TruncateAt.END);
        // hideSign hides the signature line entirely, even the placeholder.
        if (user.hideSign) {
            /* GONE */
            signView.setVisibility(View.GONE);
        }
        nameColumn.addView(
                signView,
                new LinearLayout.LayoutParams(
                        /* MATCH_PARENT */ -1, /* WRAP_CONTENT */ -2));

        linearLayout.addView(
                nameColumn,
                new LinearLayout.LayoutParams(
                        0, /* WRAP_CONTENT */ -2, 1.0f));

        // Each handler captures this row's user, and the key handler also captures its index, so
        // the row must be rebound whenever items change.
        linearLayout.setOnClickListener(new ClickHandler(userListAdapter, user, 6));
        linearLayout.setLongClickable(true);
        linearLayout.setOnLongClickListener(
                new UserLongClickHandler(itemHolder, userListAdapter, user, 0));
        linearLayout.setOnFocusChangeListener(
                new FocusEffectListener(2, itemHolder));
        linearLayout.setOnKeyListener(
                new UserKeyListener(userIndex, 0, itemHolder, userListAdapter, user));

        // Ask for more users when one of the last four rows is bound.
        if (userIndex >= items.size() - 4) {
            // For example, with 20 users, binding indices 16 to 19 each invokes it. With four or
            // fewer users, every bind does.
            loadMoreListener.invoke();
        }
    }
}
