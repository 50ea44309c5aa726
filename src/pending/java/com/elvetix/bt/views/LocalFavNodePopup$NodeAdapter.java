/*
 * Fills a popup list with locally saved favorite nodes, one horizontal card per node: a cover read
 * from app storage, a duration line, a title and a saved-on date. The node list lives on the
 * PopupHost, and both the item count and each bind read owner.nodes, so the host must notify this
 * adapter after it changes that list. Each bind clears the card, rebuilds its children and
 * attaches click, long-press and focus listeners built from the host, the node and the holder.
 */
package com.elvetix.bt.views;

import common.Checks;
import common.DrawableUtil;
import common.LocalNode;
import common.LongPressListener;
import common.NodeFocusListener;
import common.PopupHost;
import common.UiSettings;
import common.UpClickListener;
import common.ViewUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.R;

import java.io.File;
import java.util.Calendar;

public final class LocalFavNodePopup$NodeAdapter extends RecyclerView.Adapter<LocalFavNodePopup$NodeAdapter.VH> {
        /**
         * Provides the node list, the context and the screen density that every method here reads.
         */
        final PopupHost owner;

        public LocalFavNodePopup$NodeAdapter(PopupHost owner) {
            this.owner = owner;
        }

        @Override
        public int getItemCount() {
            return owner.nodes.size();
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            Checks.checkParam(holder, "holder");
            LocalNode node = (LocalNode) owner.nodes.get(position);
            Checks.checkParam(node, "node");
            LinearLayout card = holder.card;
            // Holders are reused, so the previous node's views are removed before the card is
            // rebuilt.
            card.removeAllViews();
            // Read on every bind, so a change of focus color applies to cards as they are rebound.
            int accentColor = UiSettings.getFocusColor();

            float dp = owner.density;
            ImageView cover = new ImageView(owner.context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setBackgroundColor(-14540254);
            // The cover is a fixed 96 by 54 dp box, which is 192 by 108 pixels at density 2.0.
            card.addView(cover, new LinearLayout.LayoutParams((int) (96 * dp), (int) (54 * dp)));
            String coverPath = node.coverPath;
            if (coverPath.length() > 0) {
                Context context = owner.context;
                // coverPath is relative to the app's private files directory. An empty path, a
                // missing file or a failed decode all leave only the solid background color.
                File file = new File(context.getFilesDir(), coverPath);
                if (file.exists()) {
                    // The file is decoded synchronously at full size on every bind, with no cache.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        cover.setImageBitmap(bitmap);
                    }
                }
            }
            LinearLayout info = new LinearLayout(owner.context);
            info.setOrientation(1);
            info.setPadding((int) (10 * owner.density), 0, 0, 0);
            TextView time = new TextView(owner.context);
            // Duration is shown as mm:ss, or as hh:mm:ss once it reaches an hour. 125000 ms gives
            // 125 s, shown as 02:05; 3725000 ms gives 1 h, 2 min and 5 s, shown as 01:02:05.
            long totalSeconds = node.durationMs / 1000;
            long hours = totalSeconds / 3600;
            long minutes = totalSeconds % 3600 / 60;
            long seconds = totalSeconds % 60;
            time.setText(hours > 0L
                    ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                    : String.format("%02d:%02d", minutes, seconds));
            time.setTextColor(-1);
            time.setTextSize(2, (float) (18.0f * UiSettings.textScale()));
            time.setTypeface(Typeface.DEFAULT_BOLD);
            info.addView(time);
            TextView nodeTitle = new TextView(owner.context);
            String title = node.title;
            // An empty title falls back to fallbackTitle.
            nodeTitle.setText(title.length() == 0 ? node.fallbackTitle : title);
            nodeTitle.setTextColor(-855638017);
            nodeTitle.setTextSize(2, (float) (16.0f * UiSettings.textScale()));
            nodeTitle.setMaxLines(2);
            nodeTitle.setEllipsize(TextUtils.TruncateAt.END);
            info.addView(nodeTitle);
            card.addView(info, new LinearLayout.LayoutParams(0, -2, 1.0f));
            TextView savedAt = new TextView(owner.context);

            PopupHost owner = this.owner;
            Context context2 = savedAt.getContext();
            long savedTs = node.savedAt;
            String savedDate;
            // A savedAt of zero or less means there is no timestamp, so an empty date is placed
            // into the local_fav_saved_at text.
            if (savedTs <= 0L) {
                savedDate = "";
            } else {
                // Uses the default time zone; Calendar.MONTH counts from zero, hence the +1 before
                // year, month and day are formatted.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(savedTs);
                savedDate = owner.context.getString(R.string.local_fav_saved_at_date_fmt, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            }
            savedAt.setText(context2.getString(com.elvetix.bt.R.string.local_fav_saved_at, savedDate));
            savedAt.setTextColor(-1711276033);
            savedAt.setTextSize(2, (float) (14.0f * UiSettings.textScale()));
            float dp2 = owner.density;
            savedAt.setPadding((int) (8 * dp2), 0, 0, 0);
            // Wraps its content, so the date takes only the room it needs at the right of the card
            // while the info column's weight takes the rest.
            card.addView(savedAt, new LinearLayout.LayoutParams(-2, -2));
            PopupHost owner4 = this.owner;
            card.setOnClickListener(new UpClickListener(owner4, node, 4));
            PopupHost owner5 = this.owner;
            card.setOnLongClickListener(new LongPressListener(owner5, node, 0));
            // The accent color read at the start of this bind is passed to the focus listener
            // together with the holder.
            card.setOnFocusChangeListener(new NodeFocusListener(accentColor, 0, holder));
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            Checks.checkParam(parent, "parent");
            PopupHost owner = this.owner;
            LinearLayout card = new LinearLayout(owner.context);
            card.setOrientation(0);
            card.setGravity(16);
            float f = 8;
            // Applies 8dp on all four sides, which is 12 pixels at density 1.5.
            int padding = (int) (owner.density * f);
            GradientDrawable background = DrawableUtil.createBackground(card, padding, padding, padding, padding);
            DrawableUtil.styleBackground(f, owner.density, background, 0);
            card.setBackground(background);
            ViewUtil.prepare(card);
            return new VH(card);
        }

        public final class VH extends RecyclerView.ViewHolder {
            public final LinearLayout card;

            public VH(LinearLayout card) {
                super(card);
                Checks.checkParam(card, "card");
                this.card = card;
            }
        }
    }
