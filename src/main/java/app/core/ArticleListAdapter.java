/*
 * Shows a list of articles as horizontal cards in a RecyclerView, with every view built in code
 * and every size scaled from the screen width. onCreateViewHolder makes only an empty, rounded and
 * padded card. onBindViewHolder clears that card and fills it with an optional cover image, a
 * title with the query highlighted, an author and date line and a stats line, then attaches click,
 * focus and key listeners. items and query are public fields read at bind time, and getItemCount
 * follows items. Binding one of the last positions calls the load-more callback.
 */
package app.core;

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

import com.bumptech.glide.Glide;
import com.elvetix.bt.R;

import java.util.Collection;
import java.util.List;

public final class ArticleListAdapter extends ObservableAdapter {
   /**
    * Starts as the shared empty list. Each element is cast to ArticleItem at bind time, so the
    * list must hold only ArticleItem objects.
    */
   public List items;
   /**
    * Keyword highlighted in each title. It is empty by default.
    */
   public String query;
   /**
    * With the value 2, binding any of the last four positions triggers loadMoreHandler.
    */
   public final int preloadFactor;
   public final ClickBinder clickHandler;
   public final ClickBinder focusHandler;
   public final ClickBinder loadMoreHandler;

   public ArticleListAdapter(ClickBinder clickListener, ClickBinder focusListener, ClickBinder loadMoreListener) {
      this.preloadFactor = 2;
      this.clickHandler = clickListener;
      this.focusHandler = focusListener;
      this.loadMoreHandler = loadMoreListener;
      this.items = EmptyList.INSTANCE;
      this.query = "";
   }

   @Override
   public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Context context = parent.getContext();
      // The screen width must be set before any holder is created; a zero or negative width throws
      // IllegalStateException.
      int screenWidth = AppContextHolder.screenWidthPx;
      if(screenWidth <= 0) {
         throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
      }

      // Sizes are designed for a 960-pixel-wide screen.
      float scale = screenWidth / 960.0F;
      LinearLayout card = new LinearLayout(context);
      // 0 is LinearLayout.HORIZONTAL, so the cover and the text column sit side by side.
      card.setOrientation(0);
      GradientDrawable bg = new GradientDrawable();
      // On a 1920-pixel-wide screen the scale is 2, so the corner radius becomes 16 px and the
      // padding 20 px.
      bg.setCornerRadius(8.0F * scale);

      int bgContent;
      // The theme is read only when a card is created, so a card that already exists keeps its
      // background colour through later binds.
      if(AppPrefs.isLightTheme()) {
         bgContent = -1;
      }
      else {
         bgContent = -14013910;
      }

      bg.setColor(bgContent);
      card.setBackground(bg);
      int pad = (int)(10.0F * scale);
      card.setPadding(pad, pad, pad, pad);
      ViewUtils.enableFocus(card);
      return new TextViewHolder(this, card);
   }

   @Override
   public final void onBindViewHolder(ViewHolder vHolder, int listIndex) {
      TextViewHolder holder = (TextViewHolder)vHolder;
      // The cast fails with ClassCastException if items holds anything other than ArticleItem.
      ArticleItem article = (ArticleItem)this.items.get(listIndex);
      ArticleListAdapter adapter = holder.owner;
      UtilsKt.checkParameterIsNotNull("article", article);
      Object imageUrls = article.covers;
      LinearLayout container = holder.container;
      // A recycled card still holds the views of its previous article, and every bind adds a new
      // set, so the card is cleared first.
      container.removeAllViews();
      Context context = container.getContext();
      int screenWidth = AppContextHolder.screenWidthPx;
      if(screenWidth <= 0) {
         throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
      }

      float scale = screenWidth / 960.0F;
      // A cover is shown only when the covers list is non-empty, and only its first URL is used.
      // Without a cover, the text column starts at the card's padding.
      if(!((Collection)imageUrls).isEmpty()) {
         int imgW = (int)(140.0F * scale);
         int imgH = (int)(90.0F * scale);
         ImageView coverImage = new ImageView(context);
         coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
         GradientDrawable bg = new GradientDrawable();
         float cornerRadius = 4.0F * scale;
         bg.setCornerRadius(cornerRadius);
         int placeholderColor;
         if(AppPrefs.isLightTheme()) {
            placeholderColor = -2104859;
         }
         else {
            placeholderColor = -13816531;
         }

         bg.setColor(placeholderColor);
         coverImage.setBackground(bg);
         SharedUtils.setRoundedClip(coverImage, cornerRadius);
         String rawUrl = (String)((List)imageUrls).get(0);
         String processedUrl;
         if(StringUtils3.startsWith(rawUrl, "//", false)) {
            processedUrl = "https:" + rawUrl;
         }
         else {
            processedUrl = rawUrl;
         }

         // An empty URL skips loading, so only the themed placeholder background shows.
         if(processedUrl.length() > 0) {
            Glide.with(context).load(processedUrl).into(coverImage);
         }

         container.addView(coverImage, new LinearLayout.LayoutParams(imgW, imgH));
         View spacer = new View(context);
         // The spacer is 10 scaled pixels wide and 1 pixel high, and only separates the cover from
         // the text.
         container.addView(spacer, new LinearLayout.LayoutParams((int)(10.0F * scale), 1));
      }

      LinearLayout textCol = new LinearLayout(context);
      // 1 is LinearLayout.VERTICAL, so the title, header and stats stack.
      textCol.setOrientation(1);
      TextView titleTv = new TextView(context);
      titleTv.setText(BaseModel.highlightKeyword(article.title, adapter.query));
      int titleColor;
      if(AppPrefs.isLightTheme()) {
         titleColor = -570425344;
      }
      else {
         titleColor = -167772161;
      }

      titleTv.setTextColor(titleColor);
      ViewUtils.setTextSize((float)(AppPrefs.appFontScale() * 18.0), titleTv);
      titleTv.setTypeface(Typeface.DEFAULT_BOLD);
      titleTv.setMaxLines(2);
      TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
      titleTv.setEllipsize(truncateAt);
      // holder.label is reassigned on every bind because the previous title view was removed with
      // the other views.
      holder.label = titleTv;
      textCol.addView(titleTv);
      String authorName = article.authorName;
      // An empty author or an empty formatted date becomes null, so filterNotNullArgs drops it and
      // no stray separator appears. For example, author A and date D give "A · D", while A with an
      // empty date gives "A".
      String author = authorName.length() <= 0 ? null : authorName;
      String pubTime = Preconditions.formatDate(article.pubTime);
      String header = CollectionUtils.joinToString(UtilsKt.filterNotNullArgs(new String[]{author, pubTime.length() <= 0 ? null : pubTime}), " · ", null, null, 62);
      // When both parts are empty, the header line is left out altogether.
      if(header.length() > 0) {
         TextView headerTv = new TextView(context);
         headerTv.setText(header);
         int headerColor;
         if(AppPrefs.isLightTheme()) {
            headerColor = 1929379840;
         }
         else {
            headerColor = -1375731713;
         }

         headerTv.setTextColor(headerColor);
         ViewUtils.setTextSize((float)(14.0 * AppPrefs.appFontScale()), headerTv);
         headerTv.setMaxLines(1);
         headerTv.setEllipsize(truncateAt);
         headerTv.setPadding(0, (int)(4.0F * scale), 0, 0);
         textCol.addView(headerTv);
      }

      TextView statsTv = new TextView(context);
      statsTv.setText(context.getString(R.string.search_article_stats, Preconditions.formatCount(article.view), Preconditions.formatCount(article.like)));
      int statsColor;
      if(AppPrefs.isLightTheme()) {
         statsColor = 1107296256;
      }
      else {
         statsColor = 1560281087;
      }

      statsTv.setTextColor(statsColor);
      ViewUtils.setTextSize((float)(14.0 * AppPrefs.appFontScale()), statsTv);
      statsTv.setMaxLines(1);
      statsTv.setEllipsize(truncateAt);
      statsTv.setPadding(0, (int)(4.0F * scale), 0, 0);
      textCol.addView(statsTv);
      // Width 0 with weight 1 lets the text column take whatever width remains. -2 is
      // WRAP_CONTENT, and gravity 16 is Gravity.CENTER_VERTICAL.
      LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(0, -2, 1.0F);
      textLp.gravity = 16;
      container.addView(textCol, textLp);
      // New listeners are created on each bind and replace the ones from the card's previous
      // article.
      container.setOnClickListener(new ClickHandler(context, article, 3));
      container.setOnFocusChangeListener(new FocusEffectListener(0, holder));
      container.setOnKeyListener(new DpadKeyListener(holder, adapter, article, 1));
      // With 20 items, positions 16 to 19 call loadMoreHandler. It fires again on every bind in
      // that range, including rebinds. With four or fewer items, every bind fires it.
      if(listIndex >= this.items.size() - this.preloadFactor * 2) {
         this.loadMoreHandler.invoke();
      }

   }

   @Override
   public final int getItemCount() {
      return this.items.size();
   }
}
