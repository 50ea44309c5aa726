/*
 * Shows one post in a detail screen that can be driven by touch, a D-pad or a gamepad. onCreate
 * reads the post's fields from the launching Intent, rewrites the display density so all sizes are
 * design units scaled to the screen width, and then builds the view tree in code, either directly
 * or after background work on a single-thread executor. The layout has two shapes: an opus mode
 * with a title, divider and a long text block, and an image mode with a main picture, a thumbnail
 * strip and a description. Both end in a row of three action buttons. Keyboard focus in image mode
 * is tracked by the mainFocused and stripFocused flags, which dispatchKeyEvent updates and the
 * border helpers read, while the action buttons use the real Android focus.
 */
package com.elvetix.bt;

import android.view.Gravity;
import app.core.AppPrefs;
import app.core.AndroidUtils;
import app.core.AppContextHolder;
import app.core.Assertions;
import app.core.ChapterAdapter;
import app.core.CircleCrop;
import app.core.CollectionUtils;
import app.core.DetailLoader2;
import app.core.DrawableUtils;
import app.core.DynamicDetailClickListener;
import app.core.EmoteSpanner;
import app.core.EmptyList;
import app.core.FocusStyler3;
import app.core.GamepadInput;
import app.core.ImageInfo;
import app.core.ImageRequest2;
import app.core.ImageViewer;
import app.core.IterableUtils;
import app.core.LocaleUtils2;
import app.core.MediaHelper2;
import app.core.MediaUtils;
import app.core.RequestValueProvider;
import app.core.SafeLazy;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.SystemUiTouchFilter;
import app.core.TabClickListener;
import app.core.TaskRunnable;
import app.core.TaskRunnable8;
import app.core.UtilsKt;
import app.core.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every size in this activity is a design unit multiplied by getScale(), and every view is created
 * in code; there is no XML layout.
 */
public final class DynamicDetailActivity extends Activity {
    public static final int STATE_DEFAULT = 0;

    /**
     * Lazily computed Number holding the multiplier that getScale() returns; the provider behind
     * it is created in the constructor.
     */
    public final SafeLazy densityScale;
    public LinearLayout contentLayout;
    public ScrollView scrollView;
    public FrameLayout rootLayout;
    public HorizontalScrollView thumbnailScroll;
    public LinearLayout thumbnailContainer;
    public ImageView mainImage;
    public FrameLayout mainImageFrame;
    public LinearLayout loadingContainer;
    public ProgressBar progressBar;
    public TextView descriptionView;
    public TextView loadingText;
    public TextView repostButton;
    public TextView commentsButton;
    public TextView likesButton;
    public TextView locationText;
    public View locationSpacer;
    public int accentColor;

    /**
     * Image URLs of the post in display order; each thumbnail and the main image index into this
     * list. It is never null, because it falls back to EmptyList.
     */
    public List<String> images;
    /**
     * Index into images of the picture in the main view; only the left and right keys in the strip
     * change it, and they keep it within 0..size-1.
     */
    public int currentImageIndex;
    /**
     * With stripFocused this forms a three-state focus model: main image focused, strip focused,
     * or both false, which means the action buttons hold real focus.
     */
    public boolean mainFocused;
    public boolean stripFocused;
    public ChapterAdapter videoController;
    /**
     * Emote lookup passed to EmoteSpanner when the description is rendered; it is null when the
     * extra is missing, empty or not valid JSON.
     */
    public JSONObject emoteMap;

    public String dynamicId;
    public String pubDate;
    public String pubLocation;
    public String likeText;
    public String commentText;
    public long commentOid;
    /**
     * A value of 12 switches the screen into opus mode (see isOpusMode); the default is 11.
     */
    public int commentType;
    public int imageWidth;
    public String opusId;
    public String description;
    public String title;
    public String authorName;
    public String authorFace;
    public String forwardVideoTitle;
    public ImageViewer imageViewer;
    /**
     * Runs work on the UI thread; onDestroy clears everything still queued here.
     */
    public final Handler mainHandler;
    /**
     * A single worker thread, so background tasks run one at a time in the order they were
     * submitted; onDestroy shuts it down with shutdownNow.
     */
    public final ExecutorService executor;
    /**
     * Sees every touch through dispatchTouchEvent; it is attached to the decor view in onCreate
     * and detached in onDestroy.
     */
    public final SystemUiTouchFilter touchHelper;


    /**
     * Gives every String field a non-null default and sets the like and comment counts to "0", so
     * the layout code can call length() without null checks even when an extra is missing.
     */
    public DynamicDetailActivity() {
        this.densityScale = new SafeLazy(new RequestValueProvider(15));
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
        this.touchHelper = new SystemUiTouchFilter();
        this.title = "";
        this.authorName = "";
        this.authorFace = "";
        this.description = "";
        this.images = (List<String>) EmptyList.INSTANCE;
        this.pubDate = "";
        this.pubLocation = "";
        this.likeText = "0";
        this.commentText = "0";
        this.commentType = 11;
        this.dynamicId = "";
        this.opusId = "";
        this.forwardVideoTitle = "";
        this.mainFocused = true;
    }

    /**
     * Unwraps the lazy Number as a float. For example, with a scale of 2.0, a 48-unit padding
     * becomes 96 px.
     */
    public final float getScale() {
        return ((Number) this.densityScale.getValue()).floatValue();
    }

    /**
     * Routes the base context through LocaleUtils2.wrapContext, so resources and strings resolve
     * against the wrapped context from the start.
     */
    @Override
    public final void attachBaseContext(final Context newBase) {
        super.attachBaseContext(LocaleUtils2.wrapContext(newBase));
    }

    /**
     * Runs in this order: window setup, density rewrite, Intent parsing, touch filter, layout or
     * first load, then extra background fetches. buildLayout relies on the fields parsed here, so
     * the parsing must stay ahead of it.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setupWindow(this);
        // Scale the display metrics so the layout is designed against a 960px wide screen
        final DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        // Only the first creation stores the real metrics, while screenWidthPx is still 0. Later
        // creations take the scale from the stored width, whatever the metrics object holds by
        // then.
        if (AppContextHolder.screenWidthPx == 0) {
            AppContextHolder.screenDensity = displayMetrics.density;
            AppContextHolder.densityDpi = displayMetrics.densityDpi;
            AppContextHolder.screenWidthPx = displayMetrics.widthPixels;
        }
        // Example: a 1920 px wide screen gives a density of 2.0 and a densityDpi of 320, so one dp
        // equals 1/960 of the screen width.
        final float n = AppContextHolder.screenWidthPx / 960.0f;
        displayMetrics.density = n;
        displayMetrics.scaledDensity = n;
        displayMetrics.densityDpi = (int)(n * 160);
        ViewUtils.applyDensity(this);
        // In light theme the accent is a darkened copy of the theme color; it is later used for
        // focus borders and for the spinner tint.
        this.accentColor = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
        // Each missing string extra falls back to "" (or "0" for the two counts), which keeps the
        // invariant that these fields are never null.
        final String stringExtra = this.getIntent().getStringExtra("title");
        this.title = stringExtra == null ? "" : stringExtra;
        final String stringExtra2 = this.getIntent().getStringExtra("author_name");
        this.authorName = stringExtra2 == null ? "" : stringExtra2;
        final String stringExtra3 = this.getIntent().getStringExtra("author_face");
        this.authorFace = stringExtra3 == null ? "" : stringExtra3;
        final String stringExtra4 = this.getIntent().getStringExtra("desc");
        this.description = stringExtra4 == null ? "" : stringExtra4;
        final ArrayList<String> stringArrayListExtra = this.getIntent().getStringArrayListExtra("images");
        this.images = stringArrayListExtra == null ? (List<String>) EmptyList.INSTANCE : stringArrayListExtra;
        final String stringExtra5 = this.getIntent().getStringExtra("pubdate");
        this.pubDate = stringExtra5 == null ? "" : stringExtra5;
        final String stringExtra6 = this.getIntent().getStringExtra("like_text");
        this.likeText = stringExtra6 == null ? "0" : stringExtra6;
        final String stringExtra7 = this.getIntent().getStringExtra("comment_text");
        this.commentText = stringExtra7 == null ? "0" : stringExtra7;
        this.commentOid = this.getIntent().getLongExtra("comment_oid", 0L);
        // The comment type read here drives isOpusMode, so it has to be set before any of the
        // branches below call that method.
        this.commentType = this.getIntent().getIntExtra("comment_type", 11);
        this.imageWidth = this.getIntent().getIntExtra("image_width", 0);
        this.getIntent().getIntExtra("image_height", 0);
        final String stringExtra8 = this.getIntent().getStringExtra("dynamic_id");
        this.dynamicId = stringExtra8 == null ? "" : stringExtra8;
        final String stringExtra9 = this.getIntent().getStringExtra("opus_id");
        this.opusId = stringExtra9 == null ? "" : stringExtra9;
        final String stringExtra10 = this.getIntent().getStringExtra("pub_location");
        this.pubLocation = stringExtra10 == null ? "" : stringExtra10;
        final String stringExtra11 = this.getIntent().getStringExtra("forward_video_title");
        this.forwardVideoTitle = stringExtra11 == null ? "" : stringExtra11;
        // An empty string is treated the same as a missing extra, and a parse failure is caught,
        // so emoteMap ends up either as a parsed object or null.
        String stringExtra12 = this.getIntent().getStringExtra("emote_map");
        JSONObject emoteMap;
        if (stringExtra12 != null) {
            if (stringExtra12.length() <= 0) {
                stringExtra12 = null;
            }
            if (stringExtra12 != null) {
                try {
                    emoteMap = new JSONObject(stringExtra12);
                }
                catch (Exception ex) {
                    emoteMap = null;
                }
            }
            else {
                emoteMap = null;
            }
        }
        else {
            emoteMap = null;
        }
        this.emoteMap = emoteMap;
        // Any exception while applying the system UI flags is ignored, so a failure here does not
        // stop the screen from loading.
        try {
            this.getWindow().getDecorView().setSystemUiVisibility(MediaUtils.systemUiFlags(this));
        }
        catch (final Exception ex2) {}
        final View decorView = this.getWindow().getDecorView();
        // The filter has to be attached before any touches arrive, because dispatchTouchEvent
        // passes every event through it.
        this.touchHelper.attach(decorView, null);
        // In image mode with images but no known image width, the first task is queued and
        // buildLayout is not called here; in every other case, including opus mode, the layout is
        // built right away.
        if (!this.isOpusMode() && this.imageWidth == 0 && !this.images.isEmpty()) {
            this.executor.execute(new DetailLoader2(this, 0));
        }
        else {
            this.buildLayout();
        }
        // In opus mode the else branch above has already run buildLayout, so the spinner exists
        // and is made visible before its task is queued.
        if (this.isOpusMode()) {
            final ProgressBar progressBar = this.progressBar;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            this.executor.execute(new DetailLoader2(this, 3));
        }
        // This task is queued only in image mode when no description arrived but a dynamic id did.
        // It runs after any earlier task because the executor has one thread.
        if (!this.isOpusMode() && this.description.length() == 0 && this.dynamicId.length() > 0) {
            this.executor.execute(new DetailLoader2(this, 1));
        }
        // The location lookup is queued only when no location came with the Intent and there is at
        // least one id to use: an opus id, a positive comment oid in opus mode, or a dynamic id.
        if (this.pubLocation.length() == 0) {
            final String opusId = this.opusId;
            final long commentOid = this.commentOid;
            final String dynamicId = this.dynamicId;
            if (opusId.length() != 0 || (this.isOpusMode() && commentOid > 0L) || dynamicId.length() != 0) {
                this.executor.execute(new TaskRunnable(opusId, this, commentOid, dynamicId, 3));
            }
        }
    }

    /**
     * Builds the whole tree in a fixed order: header, then the opus text block or the image block
     * plus description, then the action row, and finally the ScrollView, the root and the spinner.
     * The fields set here, such as locationText, loadingText, descriptionView, the buttons and the
     * strip views, are what the key handling and the background work use afterwards.
     */
    public final void buildLayout() {
        (this.rootLayout = new FrameLayout(this)).setBackgroundColor(AppPrefs.isLightTheme() ? -920844 : AppPrefs.mainBackgroundColor());
        (this.scrollView = new ScrollView(this)).setFocusable(false);
        // The page scroller itself never takes focus, so D-pad focus lands on its children, and
        // scrolling is done by hand in scrollPage.
        this.scrollView.setFocusableInTouchMode(false);
        this.scrollView.setDescendantFocusability(262144);
        (this.contentLayout = new LinearLayout(this)).setOrientation(1);
        // Opus mode gets wider margins. With a scale of 1.5: image mode has 72 px sides and 24 px
        // top, opus mode has 96 px sides and 48 px top.
        final int hPadding = (int)(this.getScale() * (this.isOpusMode() ? 64 : 48));
        final int topPadding = (int)(this.getScale() * (this.isOpusMode() ? 32 : 16));
        int n;
        // The bottom padding matches the top padding in opus mode; in image mode it is a fixed 8
        // units.
        if (this.isOpusMode()) {
            n = topPadding;
        }
        else {
            n = (int)(this.getScale() * 8);
        }
        final LinearLayout contentLayout = this.contentLayout;
        contentLayout.setPadding(hPadding, topPadding, hPadding, n);
        final LinearLayout contentLayout2 = this.contentLayout;
        if (contentLayout2 != null) {
            // The large bold title appears only in opus mode and only when a title was passed,
            // followed by a 12-unit gap.
            if (this.isOpusMode() && this.title.length() > 0) {
                final TextView textView = new TextView(this);
                textView.setText(this.title);
                textView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                ViewUtils.setTextSize((float)(28.0 * AppPrefs.appFontScale()), textView);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                contentLayout2.addView(textView);
                contentLayout2.addView(new View(this), new LinearLayout.LayoutParams(-1, (int)(this.getScale() * 12)));
            }
            final LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(0);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The avatar and its 10-unit gap are added only when a face URL exists; otherwise the
            // author name starts the row.
            if (this.authorFace.length() > 0) {
                final ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A URL that already contains "@" is used as it is; otherwise a 48-wide webp size
                // suffix is appended before Glide loads it with a circle crop.
                final String s = StringUtils2.contains(this.authorFace, "@", false) ? this.authorFace : DrawableUtils.concat(this.authorFace, "@48w.webp");
                ((ImageRequest2) Glide.with(this.getApplicationContext()).load(s).registerTransformations(new CircleCrop(), true)).into(imageView);
                // The avatar is a 36 by 36 unit square; the circle crop turns it into a round
                // picture.
                linearLayout.addView(imageView, new LinearLayout.LayoutParams((int)(this.getScale() * 36), (int)(36 * this.getScale())));
                linearLayout.addView(new View(this), new LinearLayout.LayoutParams((int)(this.getScale() * 10), 1));
            }
            final TextView textView2 = new TextView(this);
            textView2.setText(this.authorName);
            textView2.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
            ViewUtils.setTextSize((float)(18.0 * AppPrefs.appFontScale()), textView2);
            textView2.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
            linearLayout.addView(textView2);
            if (this.pubDate.length() > 0) {
                linearLayout.addView(new View(this), new LinearLayout.LayoutParams((int)(16 * this.getScale()), 1));
                final TextView textView3 = new TextView(this);
                textView3.setText(this.pubDate);
                textView3.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
                ViewUtils.setTextSize((float)(16.0 * AppPrefs.appFontScale()), textView3);
                linearLayout.addView(textView3);
            }
            (this.locationSpacer = new View(this)).setVisibility((this.pubLocation.length() > 0) ? 0 : 8);
            // The location spacer and text are always created and stored in fields, but start as
            // GONE when the location is empty, so they can be filled and shown later without
            // changing the row.
            linearLayout.addView(this.locationSpacer, new LinearLayout.LayoutParams((int)(10 * this.getScale()), 1));
            final TextView locationText = new TextView(this);
            locationText.setText(this.pubLocation);
            locationText.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
            ViewUtils.setTextSize((float)(16.0 * AppPrefs.appFontScale()), locationText);
            // The location text uses the same color and size as the date, so both read as
            // secondary metadata.
            locationText.setVisibility((this.pubLocation.length() > 0) ? 0 : 8);
            this.locationText = locationText;
            linearLayout.addView(locationText);
            contentLayout2.addView(linearLayout);
            contentLayout2.addView(new View(this), new LinearLayout.LayoutParams(-1, (int)(this.getScale() * (this.isOpusMode() ? 20 : 10))));
        }
        // In opus mode the body is a divider line, then one text view that shows the passed
        // description or the loading string until real text is put in.
        if (this.isOpusMode()) {
            final LinearLayout contentLayout3 = this.contentLayout;
            if (contentLayout3 != null) {
                final View view = new View(this);
                view.setBackgroundColor(AppPrefs.isLightTheme() ? 520093696 : 872415231);
                contentLayout3.addView(view, new LinearLayout.LayoutParams(-1, (int)(1 * this.getScale())));
                contentLayout3.addView(new View(this), new LinearLayout.LayoutParams(-1, (int)(24 * this.getScale())));
                (this.loadingText = new TextView(this)).setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                // The text size is 20 units times the app font scale, and the line spacing
                // multiplier comes from the preferences, the same as for the image-mode
                // description.
                ViewUtils.setTextSize((float)(AppPrefs.appFontScale() * 20.0), this.loadingText);
                this.loadingText.setLineSpacing(0.0f, (float)AppPrefs.descLineSpacing());
                final TextView loadingText = this.loadingText;
                String text;
                // An empty description shows the loading string as a placeholder instead of
                // leaving a blank area.
                if (this.description.length() > 0) {
                    text = this.description;
                }
                else {
                    text = this.getString(R.string.common_loading);
                }
                loadingText.setText(text);
                (this.loadingContainer = new LinearLayout(this)).setOrientation(1);
                // The text view sits inside its own vertical container, which is kept in
                // loadingContainer, so further views can be added under the text later.
                this.loadingContainer.addView(this.loadingText);
                contentLayout3.addView(this.loadingContainer);
            }
        }
        else {
            final LinearLayout contentLayout4 = this.contentLayout;
            if (contentLayout4 != null) {
                // The whole image block is skipped when there are no images; the screen then uses
                // the text-only key handling in dispatchKeyEvent.
                if (!this.images.isEmpty()) {
                    final FrameLayout mainImageFrame = new FrameLayout(this);
                    // The frame gets a 12-unit rounded outline, so the image clips to the same
                    // corners as its border.
                    Assertions.setRoundedOutline(mainImageFrame, this.getScale() * 12);
                    // Foreground drawables on a FrameLayout need API 23. On older devices the
                    // frame has no foreground, so updateMainImageBorder finds nothing and draws no
                    // border.
                    if (Build.VERSION.SDK_INT >= 23) {
                        final GradientDrawable foreground = new GradientDrawable();
                        foreground.setCornerRadius(12 * this.getScale());
                        mainImageFrame.setForeground(foreground);
                    }
                    this.mainImageFrame = mainImageFrame;
                    // For example, on a screen 1080 px high the image area is fixed at 594 px: it
                    // is both the maximum and the minimum height, so the page does not jump
                    // between pictures of different sizes.
                    final int n2 = (int)(this.getResources().getDisplayMetrics().heightPixels * 0.55f);
                    (this.mainImage = new ImageView(this)).setScaleType(ImageView.ScaleType.FIT_CENTER);
                    this.mainImage.setBackgroundColor(AppPrefs.isLightTheme() ? -2104859 : -13816531);
                    this.mainImage.setAdjustViewBounds(true);
                    this.mainImage.setMaxHeight(n2);
                    this.mainImage.setMinimumHeight(n2);
                    this.mainImage.setClickable(true);
                    // Tapping the main image goes through DynamicDetailClickListener with code 0;
                    // the buttons below use codes 1 to 3.
                    this.mainImage.setOnClickListener(new DynamicDetailClickListener(this, 0));
                    this.loadMainImage(0);
                    mainImageFrame.addView(this.mainImage, new FrameLayout.LayoutParams(-1, -2));
                    contentLayout4.addView(mainImageFrame, new LinearLayout.LayoutParams(-1, -2));
                    // The strip is built only when there are at least two images, because a single
                    // image has nothing to switch to.
                    if (this.images.size() > 1) {
                        contentLayout4.addView(new View(this), new LinearLayout.LayoutParams(-1, (int)(this.getScale() * 6)));
                        (this.thumbnailScroll = new HorizontalScrollView(this)).setFocusable(false);
                        this.thumbnailScroll.setHorizontalScrollBarEnabled(false);
                        (this.thumbnailContainer = new LinearLayout(this)).setOrientation(0);
                        this.thumbnailContainer.setPadding((int)(this.getScale() * 4), (int)(this.getScale() * 4), (int)(this.getScale() * 4), (int)(4 * this.getScale()));
                        // An 8-unit spacer View is added before every thumbnail except the first,
                        // so the container alternates between spacers and ImageViews. The
                        // index-counting loops further down depend on this.
                        for (int n3 = 0; n3 < this.images.size(); ++n3) {
                            if (n3 > 0) {
                                final LinearLayout thumbnailContainer = this.thumbnailContainer;
                                thumbnailContainer.addView(new View(this), new LinearLayout.LayoutParams((int)(this.getScale() * 8), 1));
                            }
                            final ImageView imageView2 = new ImageView(this);
                            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            Assertions.setRoundedOutline(imageView2, this.getScale() * 6);
                            // A URL without "@" gets a suffix for a 144 by 96 cropped webp, which
                            // matches the 72 by 48 unit slot's 3:2 ratio.
                            String concat = this.images.get(n3);
                            if (!StringUtils2.contains(concat, "@", false)) {
                                concat = concat.concat("@144w_96h_1c.webp");
                            }
                            ((ImageRequest2) Glide.with(this.getApplicationContext()).load(concat).centerCrop()).into(imageView2);
                            if (Build.VERSION.SDK_INT >= 23) {
                                final GradientDrawable foreground2 = new GradientDrawable();
                                foreground2.setCornerRadius(this.getScale() * 6);
                                foreground2.setColor(0);
                                imageView2.setForeground(foreground2);
                            }
                            // Each thumbnail's listener receives its image index n3, which is the
                            // same index currentImageIndex uses.
                            imageView2.setOnClickListener(new TabClickListener(n3, 3, this));
                            final LinearLayout thumbnailContainer2 = this.thumbnailContainer;
                            thumbnailContainer2.addView(imageView2, new LinearLayout.LayoutParams((int)(72 * this.getScale()), (int)(this.getScale() * 48)));
                        }
                        this.thumbnailScroll.addView(this.thumbnailContainer);
                        contentLayout4.addView(this.thumbnailScroll);
                    }
                    // With several images, key focus starts on the strip; with one image it starts
                    // on the main picture.
                    if (this.images.size() > 1) {
                        this.mainFocused = false;
                        this.stripFocused = true;
                    }
                    else {
                        this.mainFocused = true;
                        this.stripFocused = false;
                    }
                    // Both border helpers run once at build time so the initial focus highlight
                    // shows before any key is pressed.
                    this.updateThumbnailBorders();
                    this.updateMainImageBorder();
                }
                final float textSize = (float)(AppPrefs.appFontScale() * 18.0);
                final TextView descriptionView = new TextView(this);
                descriptionView.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                ViewUtils.setTextSize(textSize, descriptionView);
                descriptionView.setLineSpacing(0.0f, (float)AppPrefs.descLineSpacing());
                descriptionView.setEllipsize(TextUtils.TruncateAt.END);
                // When there is no description, the text view is still added but set to GONE, and
                // the same check hides the spacer below it.
                if (this.description.length() > 0) {
                    final String description = this.description;
                    // Runs of blank lines are collapsed into a single line break. For example,
                    // "a\n\n\nb" becomes "a\nb" before trimming and emote rendering.
                    final Pattern compile = Pattern.compile("\\n{2,}");
                    final String collapsed = compile.matcher(description).replaceAll("\n");
                    final String trimmed = StringUtils2.trim(collapsed).toString();
                    // EmoteSpanner renders the text with emoteMap; the play icon code below then
                    // works on whatever text the view ends up holding.
                    EmoteSpanner.setSpannedText(descriptionView, null, trimmed, this.emoteMap);
                    final String forwardVideoTitle = this.forwardVideoTitle;
                    if (forwardVideoTitle.length() != 0) {
                        final CharSequence text2 = descriptionView.getText();
                        // The forwarded title is searched for in the rendered text, not in the raw
                        // string, because emote spans can change the text; a negative result
                        // leaves the description as it is.
                        final int o3 = StringUtils2.indexOf(text2, forwardVideoTitle, 0, false, 6);
                        if (o3 >= 0) {
                            // Put a play icon in front of the forwarded video's title
                            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text2);
                            // mutate() keeps the color filter on this one copy of the icon and
                            // does not affect other users of the same drawable.
                            final Drawable drawable3 = this.getResources().getDrawable(R.drawable.ic_play);
                            if (drawable3 != null) {
                                final Drawable mutate = drawable3.mutate();
                                mutate.setColorFilter(AppPrefs.isLightTheme() ? -1728053248 : -905969665, PorterDuff.Mode.SRC_IN);
                                // The icon is a square 1.1 times the text size. For example, 20 px
                                // text gives a 22 px icon.
                                final int n4 = (int)(descriptionView.getTextSize() * 1.1f);
                                mutate.setBounds(0, 0, n4, n4);
                                // A no-break space and a thin space are inserted before the title.
                                // The image span then replaces only the first of them, so the thin
                                // space separates the icon from the title.
                                spannableStringBuilder.insert(o3, "\u00a0\u2009");
                                spannableStringBuilder.setSpan(new ImageSpan(mutate, 0), o3, o3 + 1, 33);
                                descriptionView.setText(spannableStringBuilder);
                            }
                        }
                    }
                    descriptionView.setVisibility(View.VISIBLE);
                }
                else {
                    descriptionView.setVisibility(View.GONE);
                }
                this.descriptionView = descriptionView;
                contentLayout4.addView(descriptionView);
                final View view2 = new View(this);
                // The 6-unit spacer under the description follows the description's visibility and
                // is tagged "desc_spacer" so it can be found by tag later.
                view2.setVisibility((this.description.length() > 0) ? 0 : 8);
                view2.setTag("desc_spacer");
                contentLayout4.addView(view2, new LinearLayout.LayoutParams(-1, (int)(this.getScale() * 6)));
            }
        }
        final LinearLayout contentLayout5 = this.contentLayout;
        if (contentLayout5 != null) {
            // The gap above the action row is 28 units in opus mode and 6 in image mode; opus mode
            // then adds a second divider and an 18-unit gap.
            contentLayout5.addView(new View(this), new LinearLayout.LayoutParams(-1, (int)(this.getScale() * (this.isOpusMode() ? 28 : 6))));
            if (this.isOpusMode()) {
                final View view3 = new View(this);
                view3.setBackgroundColor(AppPrefs.isLightTheme() ? 520093696 : 872415231);
                contentLayout5.addView(view3, new LinearLayout.LayoutParams(-1, (int)(this.getScale() * 1)));
                contentLayout5.addView(new View(this), new LinearLayout.LayoutParams(-1, (int)(this.getScale() * 18)));
            }
            // The action row centers the three buttons horizontally, with 14-unit spacers between
            // them.
            final LinearLayout linearLayout2 = new LinearLayout(this);
            linearLayout2.setOrientation(0);
            linearLayout2.setGravity(1);
            final String string = this.getString(R.string.dynamic_detail_repost);
            final TextView actionButton = this.createActionButton(string);
            actionButton.setOnClickListener(new DynamicDetailClickListener(this, 1));
            final String string2 = this.getString(R.string.dynamic_detail_comments_action, this.commentText);
            final TextView actionButton2 = this.createActionButton(string2);
            actionButton2.setOnClickListener(new DynamicDetailClickListener(this, 2));
            final String string3 = this.getString(R.string.dynamic_detail_likes_action, this.likeText);
            final TextView actionButton3 = this.createActionButton(string3);
            actionButton3.setOnClickListener(new DynamicDetailClickListener(this, 3));
            // A view has the id -1 (View.NO_ID) until one is assigned. The generated ids are
            // needed because the next-focus links below refer to views by id.
            if (actionButton.getId() == -1) {
                actionButton.setId(View.generateViewId());
            }
            if (actionButton2.getId() == -1) {
                actionButton2.setId(View.generateViewId());
            }
            if (actionButton3.getId() == -1) {
                actionButton3.setId(View.generateViewId());
            }
            // The links chain repost, comments and likes left to right, so horizontal D-pad moves
            // stay inside the row.
            actionButton.setNextFocusRightId(actionButton2.getId());
            actionButton2.setNextFocusLeftId(actionButton.getId());
            actionButton2.setNextFocusRightId(actionButton3.getId());
            actionButton3.setNextFocusLeftId(actionButton2.getId());
            this.repostButton = actionButton;
            this.commentsButton = actionButton2;
            this.likesButton = actionButton3;
            linearLayout2.addView(actionButton);
            linearLayout2.addView(new View(this), new LinearLayout.LayoutParams((int)(this.getScale() * 14.0f), 1));
            linearLayout2.addView(actionButton2);
            linearLayout2.addView(new View(this), new LinearLayout.LayoutParams((int)(this.getScale() * 14.0f), 1));
            linearLayout2.addView(actionButton3);
            contentLayout5.addView(linearLayout2);
        }
        // The content goes into the ScrollView at full width and wrapped height, so the page
        // scrolls once the content is taller than the screen.
        final ScrollView scrollView = this.scrollView;
        scrollView.addView(this.contentLayout, new FrameLayout.LayoutParams(-1, -2));
        this.rootLayout.addView(this.scrollView, new FrameLayout.LayoutParams(-1, -1));
        // The spinner is tinted with the accent color and starts hidden. It is centered in the
        // root over the page, and onCreate shows it in opus mode.
        final ProgressBar progressBar = new ProgressBar(this);
        final Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
        if (indeterminateDrawable != null) {
            indeterminateDrawable.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        progressBar.setVisibility(View.GONE);
        this.progressBar = progressBar;
        this.rootLayout.addView(progressBar, new FrameLayout.LayoutParams((int)(this.getScale() * 48), (int)(this.getScale() * 48), 17));
        // setContentView runs only after the whole tree is assembled, and the focus setup on the
        // root runs after that.
        this.setContentView(this.rootLayout);
        ViewUtils.setupFocusRoot(this.rootLayout, null);
    }

    /**
     * Builds one pill-shaped button: 9 by 4 unit padding, a 12-unit corner radius and a 1-unit
     * stroke. The tag "bottom_action_btn" marks it so it can be found by tag later.
     */
    public final TextView createActionButton(final String text) {
        final int n = (int)(this.getScale() * 9);
        final int n2 = (int)(this.getScale() * 4);
        final GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(this.getScale() * 12);
        background.setColor(AppPrefs.isLightTheme() ? 335544320 : 872415231);
        background.setStroke((int)(this.getScale() * 1), AppPrefs.isLightTheme() ? 520093696 : 872415231);
        final TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTag("bottom_action_btn");
        textView.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        ViewUtils.setTextSize((float)(AppPrefs.appFontScale() * 16.0), textView);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(n, n2, n, n2);
        textView.setBackground(background);
        ViewUtils.setupFocusable(textView);
        // The focus listener is given the same GradientDrawable instance used as the background,
        // together with the text view.
        textView.setOnFocusChangeListener(new FocusStyler3(this, background, textView, 0));
        return textView;
    }

    /**
     * An index outside 0..size-1 is ignored, so this call is a no-op when the list is empty.
     */
    public final void loadMainImage(final int n) {
        if (n >= 0 && n < this.images.size()) {
            // The image is requested at width 960 through withImageSize, so a URL without an "@"
            // suffix gets a 960-wide webp; URLs that already have one are used as they are.
            final String s = withImageSize(this.images.get(n), 960);
            final ImageRequest2 r = Glide.with(this.getApplicationContext()).load(s);
            final ImageView mainImage = this.mainImage;
            r.into(mainImage);
        }
    }

    /**
     * Shows a 3-unit accent stroke on the frame's foreground while mainFocused is true and removes
     * it otherwise; it does nothing when there is no frame or no GradientDrawable foreground.
     */
    public final void updateMainImageBorder() {
        final FrameLayout mainImageFrame = this.mainImageFrame;
        Drawable drawable;
        if (mainImageFrame != null) {
            drawable = mainImageFrame.getForeground();
        }
        else {
            drawable = null;
        }
        final Drawable foreground = drawable;
        // Without a GradientDrawable foreground, for example below API 23 or in opus mode where
        // the frame does not exist, the method returns early.
        final GradientDrawable gradientDrawable = (foreground instanceof GradientDrawable) ? ((GradientDrawable)foreground) : null;
        if (gradientDrawable == null) {
            return;
        }
        if (this.mainFocused) {
            gradientDrawable.setStroke((int)(this.getScale() * 3), this.accentColor);
        }
        else {
            gradientDrawable.setStroke(0, 0);
        }
    }

    /**
     * Walks the strip and gives only the thumbnail at currentImageIndex an accent stroke, and only
     * while the strip is focused; every other thumbnail has its stroke cleared.
     */
    public final void updateThumbnailBorders() {
        final LinearLayout thumbnailContainer = this.thumbnailContainer;
        if (thumbnailContainer != null) {
            final boolean stripFocused = this.stripFocused;
            final int childCount = thumbnailContainer.getChildCount();
            int n = 0;
            // n counts only ImageView children, which skips the spacer Views. For example, child 4
            // is the third ImageView and so belongs to image index 2.
            for (int i = 0; i < childCount; ++i) {
                final View child = thumbnailContainer.getChildAt(i);
                if (child instanceof ImageView) {
                    final int n2 = (n == this.currentImageIndex && stripFocused) ? 1 : 0;
                    // Thumbnail foregrounds exist only on API 23 and up, so older devices show no
                    // selection border; the image counter still advances either way.
                    if (Build.VERSION.SDK_INT >= 23) {
                        final Drawable drawable = ((ImageView)child).getForeground();
                        final GradientDrawable gradientDrawable = (drawable instanceof GradientDrawable) ? ((GradientDrawable)drawable) : null;
                        if (n2 != 0) {
                            if (gradientDrawable != null) {
                                gradientDrawable.setStroke((int)(this.getScale() * 3), this.accentColor);
                            }
                        }
                        else if (gradientDrawable != null) {
                            gradientDrawable.setStroke(0, 0);
                        }
                    }
                    ++n;
                }
            }
        }
    }

    /**
     * Scrolls the strip by the smallest amount that brings thumbnail n fully into view, with a
     * 16-unit margin; nothing happens when the thumbnail is already visible or the strip does not
     * exist.
     */
    public final void scrollThumbnailIntoView(final int n) {
        final LinearLayout thumbnailContainer = this.thumbnailContainer;
        if (thumbnailContainer == null) {
            return;
        }
        final HorizontalScrollView thumbnailScroll = this.thumbnailScroll;
        if (thumbnailScroll == null) {
            return;
        }
        // As in updateThumbnailBorders, only ImageView children are counted, so n is an image
        // index and not a child index.
        final int childCount = thumbnailContainer.getChildCount();
        int n2 = 0;
        for (int i = 0; i < childCount; ++i) {
            final View child = thumbnailContainer.getChildAt(i);
            if (child instanceof ImageView) {
                if (n2 != n) {
                    ++n2;
                }
                else {
                    final View childAt = (ImageView)child;
                    final int left = childAt.getLeft();
                    final int right = childAt.getRight();
                    final int scrollX = thumbnailScroll.getScrollX();
                    final int width = thumbnailScroll.getWidth();
                    // Overflow on the right: the thumbnail is aligned to the right edge plus the
                    // margin. For example, with right 472, width 300 and scale 1, it scrolls to
                    // 188.
                    if (right > scrollX + width) {
                        thumbnailScroll.smoothScrollTo(right - width + (int)(this.getScale() * 16), 0);
                        return;
                    }
                    // Overflow on the left: the thumbnail is aligned to the left edge minus the
                    // margin, with a minimum of 0, so the first thumbnail scrolls to the very
                    // start.
                    if (left < scrollX) {
                        final int scrollX2 = left - (int)(this.getScale() * 16);
                        thumbnailScroll.smoothScrollTo((scrollX2 < 0) ? 0 : scrollX2, 0);
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Opus mode is chosen either by comment type 12 or by a non-empty opus id; it decides the
     * layout, the loading tasks and the key handling.
     */
    public final boolean isOpusMode() {
        return this.commentType == 12 || this.opusId.length() > 0;
    }

    /**
     * Opens the full-screen viewer over rootLayout. It does nothing in opus mode, without images,
     * without a root, or while a viewer is already showing, so repeated confirm presses cannot
     * stack viewers.
     */
    public final void openImageViewer(final int n) {
        if (this.isOpusMode() || this.images.isEmpty()) {
            return;
        }
        final ImageViewer imageViewer = this.imageViewer;
        if (imageViewer != null && imageViewer.isShowing()) {
            return;
        }
        final FrameLayout rootLayout = this.rootLayout;
        if (rootLayout == null) {
            return;
        }
        final List<String> images = this.images;
        // Each URL is wrapped in an ImageInfo with zero width and height.
        final ArrayList<ImageInfo> list = new ArrayList<>(CollectionUtils.sizeOrDefault(images, 10));
        for (final String next : images) {
            list.add(new ImageInfo(0, 0, next));
        }
        // The start index is clamped into 0..size-1. For example, index 5 with three images opens
        // the third one.
        final ImageViewer viewer = new ImageViewer(this, rootLayout, list, UtilsKt.coerceInInt(n, 0, list.size() - 1));
        viewer.show();
        this.imageViewer = viewer;
    }

    /**
     * Moves key focus to the thumbnail strip. The button focus is cleared so only the strip shows
     * a highlight, the borders are refreshed, and the current thumbnail is scrolled into view.
     */
    public final void focusImageStrip() {
        this.mainFocused = false;
        this.stripFocused = true;
        final TextView repostButton = this.repostButton;
        if (repostButton != null) {
            repostButton.clearFocus();
        }
        final TextView commentsButton = this.commentsButton;
        if (commentsButton != null) {
            commentsButton.clearFocus();
        }
        final TextView likesButton = this.likesButton;
        if (likesButton != null) {
            likesButton.clearFocus();
        }
        this.updateThumbnailBorders();
        this.updateMainImageBorder();
        this.scrollThumbnailIntoView(this.currentImageIndex);
        // A TaskRunnable8 holding the strip and the page scroller is posted to run on the main
        // thread after the current key event returns; onDestroy removes it if it is still pending.
        final ScrollView scrollView = this.scrollView;
        if (scrollView != null) {
            final HorizontalScrollView horizontalScrollView = this.thumbnailScroll;
            if (horizontalScrollView != null) {
                mainHandler.post(new TaskRunnable8(horizontalScrollView, scrollView, this, 11));
            }
        }
    }

    /**
     * Scrolls the page by 65% of its visible height, down when b is true and up otherwise. For
     * example, a 1000 px tall view moves by 650 px.
     */
    public final void scrollPage(final boolean b) {
        final ScrollView scrollView = this.scrollView;
        if (scrollView == null) {
            return;
        }
        final int n = (int)(scrollView.getHeight() * 0.65f);
        scrollView.smoothScrollBy(0, b ? n : (-n));
    }

    /**
     * Leaves both image focus states, which means the buttons own focus: the borders are cleared
     * and repost gets real focus.
     */
    public final void focusAndScrollDown() {
        this.mainFocused = false;
        this.stripFocused = false;
        this.updateThumbnailBorders();
        this.updateMainImageBorder();
        final TextView repostButton = this.repostButton;
        if (repostButton != null) {
            repostButton.requestFocus();
        }
        final ScrollView scrollView = this.scrollView;
        if (scrollView != null) {
            final TextView likesButton = this.likesButton;
            TextView commentsButton;
            // The last button (likes), or comments if likes is missing, is put into the posted
            // TaskRunnable8 along with the page scroller; nothing is posted if neither exists.
            if ((commentsButton = likesButton) == null) {
                commentsButton = this.commentsButton;
            }
            if (commentsButton == null) {
                return;
            }
            mainHandler.post(new TaskRunnable8(commentsButton, this, scrollView, 10));
        }
    }

    /**
     * Handlers are tried in priority order: gamepad input, a media check that falls back to
     * default dispatch, an open image viewer, and an active video controller. After that, only
     * key-down events go through the page's own rules, which depend on whether the screen shows
     * images.
     */
    @Override
    public final boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        // A true result from the gamepad handler consumes the event before any other check runs.
        if (GamepadInput.handleKeyEvent(this, keyEvent)) {
            return true;
        }
        if (MediaHelper2.isActivityShowing(this)) {
            return super.dispatchKeyEvent(keyEvent);
        }
        // While the viewer is open it receives every key, including key-ups, and the page
        // underneath never sees them.
        final ImageViewer imageViewer = this.imageViewer;
        if (imageViewer != null && imageViewer.isShowing()) {
            final ImageViewer imageViewer2 = this.imageViewer;
            imageViewer2.handleKeyEvent(keyEvent);
            return true;
        }
        // An active video controller gets the first chance at the key; anything it does not handle
        // falls through to the default dispatch.
        final ChapterAdapter videoController = this.videoController;
        if (videoController != null && videoController.active) {
            return videoController.handleKeyEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
        }
        // Key-ups and other non-down actions get default handling, so every rule below runs once
        // per key press.
        if (keyEvent.getAction() != 0) {
            return super.dispatchKeyEvent(keyEvent);
        }
        // Auto-repeated confirm presses are swallowed, so holding the key down does not click or
        // open the viewer again and again.
        if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) && keyEvent.getRepeatCount() > 0) {
            return true;
        }
        // Text-only handling, used in opus mode or when there are no images: back and escape close
        // the screen, and up and down first go to the normal focus search.
        if (this.isOpusMode() || this.images.isEmpty()) {
            final int keyCode = keyEvent.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                this.finish();
                return true;
            }
            if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                    return super.dispatchKeyEvent(keyEvent);
                }
                // Down tries the normal focus search first; the code below runs only when no view
                // took the event.
                if (!super.dispatchKeyEvent(keyEvent)) {
                    View focused = null;
                    final View decorView = this.getWindow().getDecorView();
                    if (decorView != null) {
                        focused = decorView.findFocus();
                    }
                    boolean focusMoved = false;
                    // Once the action buttons come near the visible area, move focus onto them instead of scrolling
                    if (focused != this.likesButton && focused != this.commentsButton && focused != this.repostButton) {
                        // repost is preferred as the target, then comments, then likes.
                        final ScrollView scrollView = this.scrollView;
                        if (scrollView != null) {
                            View target = this.repostButton;
                            if (target == null) {
                                target = this.commentsButton;
                            }
                            if (target == null) {
                                target = this.likesButton;
                            }
                            if (target != null) {
                                final int margin = (int)(this.getScale() * 110);
                                // The button's top within the scroll content is its own top plus
                                // its row's top. For example, at scale 1 with a 1000 px view
                                // scrolled to 500, a button at 1640 gives 1500 < 1530, so the page
                                // scrolls instead of focusing the button.
                                if (scrollView.getHeight() + scrollView.getScrollY() >= target.getTop() + ((View) target.getParent()).getTop() - margin) {
                                    focusMoved = target.requestFocus();
                                }
                            }
                        }
                    }
                    // The page scrolls only when no button took focus, so one key press never both
                    // focuses and scrolls.
                    if (!focusMoved) {
                        this.scrollPage(true);
                    }
                }
                return true;
            }
            // Up scrolls the page only when the normal focus search did not move focus.
            if (!super.dispatchKeyEvent(keyEvent)) {
                this.scrollPage(false);
            }
            return true;
        }
        else {
            // Image-mode handling is driven by the mainFocused and stripFocused flags and not by
            // Android focus; b2 is true exactly when the action buttons own focus.
            final int keyCode2 = keyEvent.getKeyCode();
            final boolean b = this.images.size() > 1;
            final boolean b2 = !this.mainFocused && !this.stripFocused;
            // Key codes 4 and 111 are back and escape, handled the same way as in the text-only
            // branch.
            if (keyCode2 == 4 || keyCode2 == 111) {
                this.finish();
                return true;
            }
            switch (keyCode2) {
                // Up (19): on the main image it scrolls the page up; from the strip it returns to
                // the main image and scrolls to the top; from the buttons it goes to the strip
                // when there are several images, otherwise to the main image.
                case 19: {
                    if (this.mainFocused) {
                        this.scrollPage(false);
                        return true;
                    }
                    // Going back to the main image clears focus from all three buttons, so no
                    // stale button highlight stays behind once the page scrolls to the top.
                    if (this.stripFocused) {
                        this.mainFocused = true;
                        this.stripFocused = false;
                        final TextView repostButton = this.repostButton;
                        if (repostButton != null) {
                            repostButton.clearFocus();
                        }
                        final TextView commentsButton = this.commentsButton;
                        if (commentsButton != null) {
                            commentsButton.clearFocus();
                        }
                        final TextView likesButton = this.likesButton;
                        if (likesButton != null) {
                            likesButton.clearFocus();
                        }
                        this.updateThumbnailBorders();
                        this.updateMainImageBorder();
                        final ScrollView scrollView2 = this.scrollView;
                        if (scrollView2 != null) {
                            scrollView2.smoothScrollTo(0, 0);
                        }
                        return true;
                    }
                    // With several images, moving up from the buttons stops at the strip, before
                    // reaching the main image.
                    if (b) {
                        this.focusImageStrip();
                        return true;
                    }
                    this.mainFocused = true;
                    this.stripFocused = false;
                    final TextView repostButton2 = this.repostButton;
                    if (repostButton2 != null) {
                        repostButton2.clearFocus();
                    }
                    final TextView commentsButton2 = this.commentsButton;
                    if (commentsButton2 != null) {
                        commentsButton2.clearFocus();
                    }
                    final TextView likesButton2 = this.likesButton;
                    if (likesButton2 != null) {
                        likesButton2.clearFocus();
                    }
                    this.updateThumbnailBorders();
                    this.updateMainImageBorder();
                    final ScrollView scrollView3 = this.scrollView;
                    if (scrollView3 != null) {
                        scrollView3.smoothScrollTo(0, 0);
                    }
                    return true;
                }
                // Down (20) moves main image to strip (or to the buttons when there is a single
                // image), strip to buttons, and from the buttons it scrolls the page.
                case 20: {
                    if (this.mainFocused) {
                        if (b) {
                            this.focusImageStrip();
                            return true;
                        }
                        this.focusAndScrollDown();
                        return true;
                    }
                    else if (this.stripFocused) {
                        this.focusAndScrollDown();
                        return true;
                    }
                    else {
                        this.scrollPage(true);
                        return true;
                    }
                }
                // Right (22): in the strip it advances the image while more remain; on the buttons
                // it moves repost to comments to likes; on the main image it does nothing, but the
                // key is still consumed.
                case 22: {
                    if (this.stripFocused) {
                        // The bound check stops at the last image, and the index is updated before
                        // it is passed to loadMainImage, the border refresh and the scroll.
                        if (this.currentImageIndex < this.images.size() - 1) {
                            this.loadMainImage(++this.currentImageIndex);
                            this.updateThumbnailBorders();
                            this.scrollThumbnailIntoView(this.currentImageIndex);
                        }
                    }
                    else if (b2) {
                        // The currently focused view is found through the decor view, because the
                        // buttons use real Android focus while the image states do not.
                        View focused = null;
                        final View decorView2 = this.getWindow().getDecorView();
                        if (decorView2 != null) {
                            focused = decorView2.findFocus();
                        }
                        if (focused == this.repostButton) {
                            final TextView commentsButton3 = this.commentsButton;
                            if (commentsButton3 != null) {
                                commentsButton3.requestFocus();
                            }
                        }
                        else if (focused == this.commentsButton) {
                            final TextView likesButton3 = this.likesButton;
                            if (likesButton3 != null) {
                                likesButton3.requestFocus();
                            }
                        }
                    }
                    return true;
                }
                // Left (21) mirrors right: earlier image in the strip, down to index 0, or likes
                // to comments to repost among the buttons.
                case 21: {
                    if (this.stripFocused) {
                        if (this.currentImageIndex > 0) {
                            this.loadMainImage(--this.currentImageIndex);
                            this.updateThumbnailBorders();
                            this.scrollThumbnailIntoView(this.currentImageIndex);
                        }
                    }
                    else if (b2) {
                        View focused = null;
                        final View decorView4 = this.getWindow().getDecorView();
                        if (decorView4 != null) {
                            focused = decorView4.findFocus();
                        }
                        if (focused == this.likesButton) {
                            final TextView commentsButton4 = this.commentsButton;
                            if (commentsButton4 != null) {
                                commentsButton4.requestFocus();
                            }
                        }
                        else if (focused == this.commentsButton) {
                            final TextView repostButton3 = this.repostButton;
                            if (repostButton3 != null) {
                                repostButton3.requestFocus();
                            }
                        }
                    }
                    return true;
                }
                // Center (23) and enter (66) fall out of the switch to the confirm handling below.
                case 23:
                case 66: {
                    break;
                }
                // Any other key is consumed here, so it never reaches the default dispatch in
                // image mode.
                default: {
                    return true;
                }
            }
            // Confirm opens the viewer at the current image when an image state holds focus;
            // otherwise it clicks whichever view has real focus.
            if (this.mainFocused || this.stripFocused) {
                this.openImageViewer(this.currentImageIndex);
            }
            else {
                final View decorView5 = this.getWindow().getDecorView();
                if (decorView5 != null) {
                    final View focus = decorView5.findFocus();
                    if (focus != null) {
                        focus.performClick();
                    }
                }
            }
            return true;
        }
    }

    /**
     * Gamepad handling comes first, then ViewUtils.handleGenericMotion, then the default dispatch;
     * the first one that returns true stops the chain.
     */
    @Override
    public final boolean dispatchGenericMotionEvent(final MotionEvent motionEvent) {
        return GamepadInput.handleMotionEvent(this, motionEvent) || ViewUtils.handleGenericMotion(this, motionEvent) || super.dispatchGenericMotionEvent(motionEvent);
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        // A null result from the filter swallows the touch and reports it as handled.
        final MotionEvent filterTouch = this.touchHelper.filterTouch(motionEvent);
        if (filterTouch == null) {
            return true;
        }
        final boolean dispatchTouchEvent = super.dispatchTouchEvent(filterTouch);
        // Only an event the filter created itself is recycled after dispatch; the original event
        // is left alone.
        if (filterTouch != motionEvent) {
            filterTouch.recycle();
        }
        return dispatchTouchEvent;
    }

    @Override
    public final void onPause() {
        // The video controller is paused before the superclass pause runs.
        final ChapterAdapter videoController = this.videoController;
        if (videoController != null) {
            videoController.pause();
        }
        super.onPause();
    }

    /**
     * Teardown order matters: posted runnables are removed first so none runs on a dying activity,
     * then the touch filter, viewer and controller are released, and finally the worker is
     * interrupted with shutdownNow.
     */
    @Override
    public final void onDestroy() {
        this.mainHandler.removeCallbacksAndMessages(null);
        final View decorView = this.getWindow().getDecorView();
        this.touchHelper.detach(decorView);
        final ImageViewer imageViewer = this.imageViewer;
        if (imageViewer != null) {
            imageViewer.close();
        }
        final ChapterAdapter videoController = this.videoController;
        if (videoController != null) {
            videoController.release();
        }
        this.executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Turns HTML into trimmed plain text; blank input gives "".
     */
    public static String htmlToPlainText(final String s) {
        if (StringUtils2.isBlank(s)) {
            return "";
        }
        // On API 24 and up the conversion goes through AndroidUtils.fromHtml; older devices use
        // the single-argument Html.fromHtml.
        final CharSequence fromHtml = Build.VERSION.SDK_INT >= 24 ? AndroidUtils.fromHtml(s) : Html.fromHtml(s);
        // No-break spaces become ordinary spaces, so the line trimming below removes them too.
        final String replace = StringUtils3.replace(fromHtml.toString(), '\u00a0', ' ');
        // Three or more line breaks become two. For example, "a\n\n\n\nb" becomes "a\n\nb", which
        // keeps at most one blank line.
        final Pattern compile = Pattern.compile("\\n{3,}");
        final String replaceAll = compile.matcher(replace).replaceAll("\n\n");
        // Each line is trimmed separately, the lines are joined with "\n", and the whole result is
        // trimmed once more.
        return StringUtils2.trim(replaceAll.lines().map(String::trim).collect(java.util.stream.Collectors.joining("\n"))).toString();
    }

    public static String withImageSize(final String s, final int width) {
        // Blank strings and URLs that already carry an "@" suffix are returned unchanged, so the
        // suffix is never added twice.
        if (StringUtils2.isBlank(s) || StringUtils2.contains(s, "@", false)) {
            return s;
        }
        return s + "@" + width + "w.webp";
    }
}
