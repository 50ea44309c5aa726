/*
 * Serves the emote grid of an EmotePicker from a list of ReplyEmote items. An emote without an
 * image URL gets a text cell, and one with an image URL gets an image plus a name label. Both cell
 * kinds are 70 dp tall with 3 dp margins, and their text is scaled by the app's font-scale
 * preference. Every holder gets focus, click and D-pad key listeners wired to the holder, this
 * adapter and the host. Binding and recycling are left to the holders themselves.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class PlayerListAdapter extends ObservableAdapter {

    public final EmotePicker host;
    /**
     * Items are read as ReplyEmote, so only that type may be added.
     */
    public final ArrayList items = new ArrayList<>();
    public int spanCount = 6;

    public PlayerListAdapter ( EmotePicker host ) {
        this.host = host;
    }

    @Override
    public final int getItemCount () {
        return items.size();
    }

    @Override
    public final int getItemViewType ( int position ) {
        // Returns 2 for text-only emotes with a null imageUrl and 1 for image emotes, and
        // onCreateViewHolder branches on the same values.
        return ( (ReplyEmote) items.get( position ) ).imageUrl == null ? 2 : 1;
    }

    /**
     * Both holder types must be BindableViewHolder, since binding casts to it.
     */
    @Override
    public final void onBindViewHolder ( ViewHolder holder, int position ) {
        ( (BindableViewHolder) holder ).bind( (ReplyEmote) items.get( position ) );
    }

    @Override
    public final ViewHolder onCreateViewHolder ( ViewGroup parent, int viewType ) {
        ViewHolder viewHolder;
        final EmotePicker host = this.host;
        // Text cell: centred, up to two lines, 16sp times font scale, with a ripple and sizes
        // converted through the host's dp.
        if ( viewType == 2 ) {
            TextView textView = new TextView( parent.getContext() );
            textView.setGravity( 17 );
            textView.setMaxLines( 2 );
            double sp = 16.0f;
            AppPrefs prefs = AppPrefs.INSTANCE;
            double scale = AppPrefs.appFontScale();
            Double.isNaN( sp );
            textView.setTextSize( 2, (float) ( sp * scale ) );
            textView.setPadding( host.dp( 7 ), host.dp( 5 ), host.dp( 7 ), host.dp( 5 ) );
            textView.setClickable( true );
            ViewUtils.setRipple( textView );
            RecyclerView.LayoutParams baseParams = new RecyclerView.LayoutParams( -1, host.dp( 70 ) );
            baseParams.setMargins( host.dp( 3 ), host.dp( 3 ), host.dp( 3 ), host.dp( 3 ) );
            textView.setLayoutParams( baseParams );
            viewHolder = new EmoteTextHolder( host, textView );
        } else {
            // Image cell: a vertical container with a 42 dp image above a one-line name, cut at
            // the end. The name colour depends on whether the light theme is active.
            ImageView imageView = new ImageView( parent.getContext() );
            imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
            TextView nameText = new TextView( parent.getContext() );
            AppPrefs prefs = AppPrefs.INSTANCE;
            nameText.setTextColor( AppPrefs.isLightTheme() ? 1929379840 : -1375731713 );
            double sp14 = 14.0f;
            double fontScale = AppPrefs.appFontScale();
            Double.isNaN( sp14 );
            nameText.setTextSize( 2, (float) ( sp14 * fontScale ) );
            nameText.setGravity( 17 );
            nameText.setMaxLines( 1 );
            nameText.setEllipsize( TextUtils.TruncateAt.END );
            LinearLayout container = new LinearLayout( parent.getContext() );
            container.setOrientation( 1 );
            container.setGravity( 17 );
            container.setPadding( host.dp( 4 ), host.dp( 4 ), host.dp( 4 ), host.dp( 3 ) );
            container.setClickable( true );
            ViewUtils.setRipple( container );
            container.addView( imageView, new LinearLayout.LayoutParams( host.dp( 42 ), host.dp( 42 ) ) );
            container.addView( nameText, new LinearLayout.LayoutParams( -1, -2 ) );
            RecyclerView.LayoutParams containerParams = new RecyclerView.LayoutParams( -1, host.dp( 70 ) );
            containerParams.setMargins( host.dp( 3 ), host.dp( 3 ), host.dp( 3 ), host.dp( 3 ) );
            container.setLayoutParams( containerParams );
            viewHolder = new EmoteViewHolder( host, container, imageView, nameText );
        }

        // Listeners are attached after either branch, so both cell kinds get identical focus,
        // click and key handling.
        View view = viewHolder.itemView;
        FocusChangeHandler2 focusListener = new FocusChangeHandler2( viewHolder, host, 0 );
        view.setOnFocusChangeListener( focusListener );

        View clickView = viewHolder.itemView;
        clickView.setOnClickListener( new ClickDispatcher2( viewHolder, this.host, this, 0 ) );
        clickView.setOnKeyListener( new DpadKeyListener( viewHolder, this, this.host, 2 ) );
        return viewHolder;
    }

    /**
     * Lets the holder release what it bound before the view is reused, and a null holder fails the
     * parameter check.
     */
    @Override
    public final void onViewRecycled ( ViewHolder holder ) {
        BindableViewHolder bindableHolder = ( BindableViewHolder ) holder;
        UtilsKt.checkParameterIsNotNull( "holder", bindableHolder );
        bindableHolder.recycle();
    }
}
