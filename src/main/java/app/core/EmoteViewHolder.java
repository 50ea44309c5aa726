/*
 * Binds one ReplyEmote into an EmotePicker row that holds an image and a label. bind fills the
 * text, the accessibility description and the image. It then calls setSelected with the row's
 * current focus, so a reused row shows the right highlight. recycle cancels the image load when
 * the row is handed back.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class EmoteViewHolder extends BindableViewHolder {
    public final EmotePicker adapter;
    public final ImageView imageView;
    public final TextView nameView;

    public EmoteViewHolder(EmotePicker emotePicker, LinearLayout linearLayout, ImageView imageView, TextView textView) {
        super(linearLayout);
        this.adapter = emotePicker;
        this.imageView = imageView;
        this.nameView = textView;
    }

    @Override // app.core.BindableViewHolder
    public final void bind(ReplyEmote replyEmote) {
        UtilsKt.checkParameterIsNotNull("emote", replyEmote);
        String str = replyEmote.token;
        View view = this.itemView;
        view.setContentDescription(str);
        this.nameView.setText(replyEmote.label);
        ((ImageRequest2) com.bumptech.glide.Glide.with(this.imageView).load(replyEmote.imageUrl).overrideSize(this.adapter.dp(42), this.adapter.dp(42)).fitCenter()).into(this.imageView);
        setSelected(view.hasFocus());
    }

    @Override // app.core.BindableViewHolder
    public final void recycle() {
        // Clearing the request stops a pending load from landing in a row that now shows another
        // emote.
        com.bumptech.glide.Glide.with(this.imageView).clear(this.imageView);
    }

    @Override // app.core.BindableViewHolder
    public final void setSelected(boolean z) {
        // The background is requested from the picker on each call, for the given selected state.
        GradientDrawable gradientDrawableCreateBackground = EmotePicker.createBackground(this.adapter, z);
        this.itemView.setBackground(gradientDrawableCreateBackground);
        TextView textView = this.nameView;
        if (z) {
            // Selected text uses one fixed color whatever the theme.
            textView.setTextColor(-167772161);
        } else {
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            // The theme is checked on each call, so unselected text picks up a theme change on the
            // next restyle.
            textView.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        }
    }
}
