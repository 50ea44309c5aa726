/*
 * Backs a RecyclerView of search results in one of two modes. onCreateViewHolder builds the holder
 * for the mode, and onBindViewHolder fills it. items starts as an empty list and callers replace
 * it as a whole. Binding a row near the end invokes onEnd so the next page can be requested. In
 * mode 1 every size is a dp value multiplied by the BlurContainer's density, and colors follow the
 * light or dark theme flag.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.List;

/**
 * Has two layouts fixed by the constructor. Mode 0 binds BangumiItem rows with filter as a String.
 * Mode 1 builds SearchUserItem rows in code, with filter holding the BlurContainer.
 */
public final class ResultAdapter extends ObservableAdapter {
    /**
     * Every switch treats 0 as the first layout and any other value as the second.
     */
    public final int mode;
    /**
     * Typed Object because its meaning differs by mode; the casts in bind and create rely on the
     * mode matching.
     */
    public Object filter;
    /**
     * In mode 0, rows this many positions from the end trigger onEnd; with 10 items, positions 8
     * and 9 do.
     */
    public final int preloadThreshold;
    public final ActionFunction listener;
    public final Action onStart;
    public final Action onRetry;
    public final Action onEnd;
    /**
     * Callers assign new lists rather than mutating this one, and each assignment needs a matching
     * notify call.
     */
    public List items;

    /**
     * Mode 0: the filter starts as an empty string and items starts as the shared empty list.
     */
    public ResultAdapter(ActionFunction listener, Action onStart, Action onRetry, Action onEnd) {
        this.mode = 0;
        this.filter = "";
        this.preloadThreshold = 2;
        this.listener = listener;
        this.onStart = onStart;
        this.onRetry = onRetry;
        this.onEnd = onEnd;
        this.items = EmptyList.INSTANCE;
    }

    @Override
    public final int getItemCount() {
        switch (this.mode) {
            case 0: {
                return this.items.size();
            }
            default: {
                return this.items.size();
            }
        }

    }

    /**
     * Mode 1: the BlurContainer is stored as filter and used for density, count formatting and
     * focus effects.
     */
    public ResultAdapter(BlurContainer filter, ActionHandler4 listener, ClickBinder onStart, ClickBinder onRetry, ClickBinder onEnd) {
        this.mode = 1;
        this.filter = filter;
        this.preloadThreshold = 2;
        this.listener = listener;
        this.onStart = onStart;
        this.onRetry = onRetry;
        this.onEnd = onEnd;
        this.items = EmptyList.INSTANCE;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        int mode = this.mode;
        Action onEnd = this.onEnd;
        switch (mode) {
            case 0: {
                LinearLayoutHolder layoutHolder = (LinearLayoutHolder)holder;
                LinearLayout layout = layoutHolder.layout;
                BangumiItem item = (BangumiItem)this.items.get(position);
                // The filter string is passed to bindCard along with the item.
                Preconditions.bindCard(layout, item, (String)this.filter);
                layout.setOnClickListener(new TabClickListener(position ,8 ,this));
                layout.setOnKeyListener(new KeyNavListener(layoutHolder, this,8));
                // Fires on every bind inside the window, so scrolling back over the last rows can
                // invoke onEnd more than once.
                if (position >= this.items.size() - this.preloadThreshold) {
                    onEnd.invoke();
                }
                return;
            }
            default: {
                SettingsItemHolder settingsItemHolder = (SettingsItemHolder)holder;
                SearchUserItem user = (SearchUserItem) this.items.get(position);
                String sign = user.sign;
                LinearLayout container = settingsItemHolder.container;
                // Holders are reused, so the previous row's children are removed before the row is
                // rebuilt on each bind.
                container.removeAllViews();
                Context ctx = container.getContext();
                ResultAdapter owner = settingsItemHolder.owner;
                BlurContainer view = (BlurContainer) owner.filter;
                // All sizes below scale by this density; at 2.0 the 56 dp avatar is 112 px.
                float scale = view.getDensity();
                int iconSize = (int) (56 * scale);
                ImageView avatar = new ImageView(ctx);
                avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GradientDrawable circle = new GradientDrawable();
                // Shape 1 is GradientDrawable.OVAL, so the avatar sits on a round backdrop.
                circle.setShape(1);
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                int i = AppPrefs.isLightTheme() ? -2104859 : -13816531;
                circle.setColor(i);
                avatar.setBackground(circle);
                container.addView(avatar, new LinearLayout.LayoutParams(iconSize, iconSize));
                MediaHelper.loadAvatar(avatar, user.face, iconSize);

                View space = new View(ctx);
                int gap = (int) (10 * scale);
                // The spacer is 10 dp wide and 1 px tall and separates the avatar from the text
                // column.
                container.addView(space, new LinearLayout.LayoutParams(gap, 1));

                LinearLayout infoCol = new LinearLayout(ctx);
                // Orientation 1 is vertical: the name row, stats and sign stack top to bottom.
                infoCol.setOrientation(1);


                LinearLayout nameRow = new LinearLayout(ctx);
                nameRow.setOrientation(0);
                nameRow.setGravity(Gravity.CENTER_VERTICAL);
                TextView nameText = new TextView(ctx);
                nameText.setText(user.name);
                nameText.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                double nameScale = AppPrefs.appFontScale();
                Double.isNaN(20.0F);
                // Text sizes follow the app font scale; at scale 1.2 the name is 24 sp.
                ViewUtils.setTextSizeSp(((float) (nameScale * 20.0F)), nameText);
                nameText.setTypeface(Typeface.DEFAULT_BOLD);
                nameText.setMaxLines(1);
                nameText.setEllipsize(TextUtils.TruncateAt.END);
                nameText.setMaxWidth((int) (220 * scale));
                // Stored on the holder so code that has the holder can reach the title view.
                settingsItemHolder.title = nameText;
                nameRow.addView(nameText);
                int initialValue = SearchResultLayout.INITIAL_VALUE;
                TextView vip = Preconditions.createLevelBadge(ctx, user.level);

                LinearLayout.LayoutParams vipParams = new LinearLayout.LayoutParams(-2, -2);
                // Width and height of -2 mean WRAP_CONTENT; the badge sits 6 dp to the right of
                // the name.
                vipParams.leftMargin = (int) (6 * scale);
                nameRow.addView(vip, vipParams);
                infoCol.addView(nameRow);

                TextView stats = new TextView(ctx);
                // Fan and video counts are formatted by the BlurContainer before they are put into
                // the resource string.
                stats.setText(ctx.getString(R.string.search_user_stats, BlurContainer.formatCount(view, user.fans), BlurContainer.formatCount(view, user.videos)));
                stats.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
                double statsScale = AppPrefs.appFontScale();
                Double.isNaN(16.0F);
                ViewUtils.setTextSizeSp(((float) (statsScale * 16.0F)), stats);
                stats.setMaxLines(1);
                stats.setEllipsize(TextUtils.TruncateAt.END);
                infoCol.addView(stats);

                // sign must be non-null; an empty sign leaves the row with two text lines.
                if (sign.length() > 0) {
                    TextView signText = new TextView(ctx);
                    signText.setText(sign);
                    signText.setTextColor(AppPrefs.isLightTheme() ? 1107296256 : 1560281087);
                    double signScale = AppPrefs.appFontScale();
                    Double.isNaN(14.0F);
                    ViewUtils.setTextSizeSp(((float) (signScale * 14.0F)), signText);
                    signText.setMaxLines(1);
                    signText.setEllipsize(TextUtils.TruncateAt.END);
                    infoCol.addView(signText);
                }
                // Width 0 with weight 1 lets the text column take the space left after the avatar
                // and spacer.
                container.addView(infoCol, new LinearLayout.LayoutParams(0, -2, 1.0F));

                ClickHandler onClick = new ClickHandler(owner, user, 19);
                container.setOnClickListener(onClick);

                View.OnFocusChangeListener onFocus = new FocusEffectListener(settingsItemHolder, view);
                container.setOnFocusChangeListener(onFocus);

                container.setOnKeyListener(new DpadKeyListener(settingsItemHolder, owner, user, 6));
                // Mode 1 uses a fixed margin of 4 items, not preloadThreshold. The cast relies on
                // the mode-1 constructor's ClickBinder.
                if (position >= this.items.size() - 4) {
                    ((ClickBinder)onEnd).invoke();
                }
                return;
            }
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean lightTheme = false;
        switch (this.mode) {
            case 0: {
                Context context = parent.getContext();
                // Mode 0 delegates the whole card layout to Preconditions.createCardView.
                LinearLayout item = Preconditions.createCardView(context, 5);
                return new LinearLayoutHolder(item);
            }
            default: {
                BlurContainer localView = (BlurContainer)this.filter;
                LinearLayout layout = new LinearLayout(parent.getContext());
                layout.setOrientation(0);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                float scale = localView.getDensity();
                // Padding is 10 dp on the sides and 8 dp top and bottom; at density 3.0 that is 30
                // px and 24 px.
                int paddingH = (int) ((float) 10 * scale);
                int paddingV = (int) ((float) 8 * scale);
                GradientDrawable bg = UiHelper.paddedDrawable(layout, paddingH ,paddingV ,paddingH ,paddingV);
                // Rounded by 10 dp on the padded drawable, which then gets the theme color and
                // becomes the background.
                bg.setCornerRadius(((float) 10)* scale);
                AppPrefs prefs = AppPrefs.INSTANCE;
                if (AppPrefs.isLightTheme()) {
                    lightTheme = true;
                }
                int color = lightTheme ? -1 : -14013910;
                bg.setColor(color);
                layout.setBackground(bg);
                // Sets up focus on the row so the focus and key listeners added in bind can act on
                // it.
                ViewUtils.setupFocus(layout);
                return new SettingsItemHolder(this, layout);
            }
        }
    }

}
