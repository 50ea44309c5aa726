/*
 * Shows a full-screen image overlay inside a given FrameLayout and pages through a list of image
 * entries using swipes, arrow keys and tappable indicator dots. show() builds the overlay tree
 * once and keeps the overlay, zoom view and indicator row in fields. isShowing() tests only the
 * overlay field, and close() clears all three fields so a later show() can rebuild them.
 * loadCurrentImage() and updateIndicators() both read the shared index and return early while
 * their views are null, so they only act between show() and close().
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

public final class ImageViewer {

    public final Context context;
    public final FrameLayout parent;
    /**
     * Raw list whose elements are read as ImageInfo (url, width, height); an entry with a width or
     * height of zero or less is treated as unknown size.
     */
    public final List images;
    /**
     * Current position in images; it can be out of range until show() clamps it.
     */
    public int index;
    /**
     * Screen width in pixels divided by the 960 base, e.g. a 1920-pixel-wide screen gives 2.0.
     */
    public final float scale;

    private static final int BASE_SCREEN_DP = 960;
    private static final int BASE_INDICATOR_DOT_WIDTH = 6;
    private static final int BASE_INDICATOR_DOT_HEIGHT = 6;
    private static final int BASE_INDICATOR_DOT_WIDTH_ACTIVE = 8;
    private static final int BASE_INDICATOR_DOT_HEIGHT_ACTIVE = 8;
    private static final int BASE_INDICATOR_DOT_MARGIN = 4;
    private static final int BASE_INDICATOR_BAR_HEIGHT = 32;
    private static final int BASE_INDICATOR_BAR_PADDING_H = 8;
    private static final int BASE_INDICATOR_BAR_PADDING_V = 6;
    private static final int BASE_INDICATOR_BAR_MARGIN = 12;
    private static final int BASE_RECYCLER_VERTICAL_MARGIN = 40;

    /**
     * These three are null whenever the overlay is not shown; show() sets them together and
     * close() clears them together.
     */
    public FrameLayout overlay;
    public ZoomImageView imageView;
    public LinearLayout indicatorRow;

    public final DimenResolver dimens;

    public ImageViewer(Context context, FrameLayout parent, List images, int initialIndex) {
        UtilsKt.checkParameterIsNotNull("parent", parent);
        UtilsKt.checkParameterIsNotNull("images", images);
        this.context = context;
        this.parent = parent;
        this.images = images;
        this.index = initialIndex;
        int sw = AppContextHolder.screenWidthPx;
        // A zero or negative width would make scale zero or negative, so construction fails until
        // AppContextHolder.screenWidthPx has been set.
        if (sw <= 0) throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        float screenWidth = (float) sw;
        this.scale = screenWidth / (float) BASE_SCREEN_DP;
        this.dimens = new DimenResolver(6, this);
    }

    public final boolean isShowing() {
        return this.overlay != null;
    }

    public final void show() {
        // Returns if the overlay already exists, so no second overlay is stacked; it also returns
        // for an empty list, which would otherwise make the clamp's upper bound -1.
        if (this.overlay != null || this.images.isEmpty()) return;
        // Clamp example: index 7 with 3 images becomes 2, and -1 becomes 0.
        this.index = UtilsKt.coerceInInt(this.index, 0, this.images.size() - 1);
        Context ctx = this.context;

        FrameLayout overlayLayout = new FrameLayout(ctx);  // root container
        FrameLayout root = overlayLayout;
        root.setBackgroundColor(-436207616);
        // The root is clickable and focusable so it takes touches and key focus instead of the
        // views beneath it.
        root.setClickable(true);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setOnClickListener(new ClickAction3(2, this));

        ZoomImageView zoom = new ZoomImageView(ctx);
        ZoomImageView zoomIv = zoom;
        zoomIv.callback = new PagerAction(0, this);

        SwipeFrameLayout swipe = new SwipeFrameLayout(ctx);
        SwipeFrameLayout rv = swipe;
        rv.onSwipeLeft = new PagerAction(1, this);
        rv.onSwipeRight = new PagerAction(2, this);
        rv.canSwipe = new PagerAction(3, this);
        rv.addView(zoomIv, new FrameLayout.LayoutParams(-1, -1));  // 全屏 ZoomImageView
        FrameLayout.LayoutParams swipeLp = new FrameLayout.LayoutParams(-1, -1);
        // The pager ends the resolved 40-unit margin above the parent's bottom edge, the band
        // where the indicator row is placed.
        swipeLp.bottomMargin = ((Number) this.dimens.resolve(BASE_RECYCLER_VERTICAL_MARGIN)).intValue();
        root.addView(rv, swipeLp);

        LinearLayout row = new LinearLayout(ctx);
        LinearLayout lRow = row;
        lRow.setOrientation(0);  // 横向排列
        lRow.setGravity(Gravity.CENTER);  // 水平垂直居中
        Integer padStart = BASE_INDICATOR_BAR_PADDING_H;
        Integer padEnd = BASE_INDICATOR_BAR_PADDING_H;
        Integer padVertical = BASE_INDICATOR_BAR_PADDING_V;
        DimenResolver dimens = this.dimens;
        lRow.setPadding(((Number) dimens.resolve(padStart)).intValue(), ((Number) dimens.resolve(padVertical)).intValue(), ((Number) dimens.resolve(padEnd)).intValue(), ((Number) dimens.resolve(padVertical)).intValue());  // padding 从 dimen 读取

        FrameLayout.LayoutParams rowLp = new FrameLayout.LayoutParams(-1, ((Number) dimens.resolve(BASE_INDICATOR_BAR_HEIGHT)).intValue(), 81);  // 底部居中, 宽度填满
        FrameLayout.LayoutParams lLp = rowLp;
        lLp.bottomMargin = ((Number) dimens.resolve(BASE_INDICATOR_BAR_MARGIN)).intValue();  // margin 从 dimen 读取
        root.addView(lRow, lLp);

        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(-1, -1);
        this.parent.addView(root, rootLp);

        // Focus can only be taken once the root is attached, so this comes after addView.
        root.requestFocus();

        // The fields must be set before the two calls below, because both methods return early
        // while imageView or indicatorRow is null.
        this.overlay = root;
        this.imageView = zoomIv;
        this.indicatorRow = lRow;

        this.loadCurrentImage();
        this.updateIndicators();
    }

    public final void close() {
        ZoomImageView iv = this.imageView;
        if (iv != null) {
            // Clears any pending Glide request for the view before the overlay is detached, so a
            // late result is not bound to a removed view.
            RequestManager requestManager = Glide.with(this.context);
            RequestManager glide = requestManager;
            glide.clear(new ImageTarget3(iv, 1));  // 取消 Glide 异步加载
        }

        FrameLayout ol = this.overlay;
        if (ol != null) {
            this.parent.removeView(ol);  // 从父容器移除叠加层
        }

        // Fields are reset even when nothing was shown, so a repeated close() changes nothing
        // further.
        this.overlay = null;
        this.imageView = null;
        this.indicatorRow = null;
    }

    public final void handleKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN (0) is handled, so each press is processed once and not again on
        // release.
        if (event.getAction() != 0) return;
        ZoomImageView iv = this.imageView;
        // Pan step for arrow keys, the resolved 160 units.
        float scrollAmount = ((Number) this.dimens.resolve(160)).intValue();
        int keyCode = event.getKeyCode();
        label:
        {
            switch (keyCode) {
                case 4:  // 返回键 → 有缩放则重置，否则关闭
                case 111:  // ESC 键
                    // Back and ESC leave the switch and fall through to the reset-or-close logic
                    // below it.
                    break label;
                case 66:  // 回车/确定
                case 160:  // 小键盘确定
                case 23:
                    // Enter/中心键 → 循环切换预设缩放档位
                    if (event.getRepeatCount() == 0 && iv != null && iv.getDrawable() != null) {
                        // A repeat count of 0 means holding the key does not cycle the zoom
                        // levels. The modulo wraps the index; with 3 steps the sequence is 0, 1,
                        // 2, 0.
                        iv.scaleIndex = (iv.scaleIndex + 1) % iv.scaleSteps.length;
                        iv.zoomAt((float) iv.getWidth() / 2.0F, (float) iv.getHeight() / 2.0F);
                    }
                    return;
                case 21: {
                    // 左方向键 → 缩放状态下平移，否则上一张图
                    if (iv != null && iv.isZoomed()) {
                        iv.panBy(scrollAmount, 0.0F);
                        return;
                    }
                    // No wrap-around: left on the first image does nothing.
                    if (this.index <= 0) return;
                    this.index--;
                    this.loadCurrentImage();
                    this.updateIndicators();
                    return;
                }
                case 22:
                    // 右方向键：缩放平移或下一张图
                    if (iv != null && iv.isZoomed()) {
                        iv.panBy(-scrollAmount, 0.0F);
                        return;
                    }
                    if (this.index >= this.images.size() - 1) return;  // 已是最后一张
                    this.index++;
                    this.loadCurrentImage();
                    this.updateIndicators();
                    return;
                case 20:
                    // 下方向键：向下平移
                    if (iv != null) iv.panBy(0, -scrollAmount);
                    return;
                case 19:
                    // 上方向键：向上平移
                    if (iv == null) return;
                    iv.panBy(0, scrollAmount);
                    return;
                default:
                    return;
            }
        }
        // Back when not zoomed, or with no view, closes the overlay. When zoomed, it returns to
        // scale step 0 centred on the view.
        if (iv == null || !iv.isZoomed()) {
            this.close();
            return;
        }
        if (iv.getDrawable() == null) return;
        iv.scaleIndex = 0;
        iv.zoomAt((float) iv.getWidth() / 2.0F, (float) iv.getHeight() / 2.0F);
    }

    // 异步加载当前图片, 并限制解码像素面积
    public final void loadCurrentImage() {
        Integer minWidth = 160;
        ZoomImageView iv = this.imageView;
        if (iv == null) return;
        // getOrNull yields null for an out-of-range index, so nothing is loaded.
        ImageInfo info = (ImageInfo) CollectionsKt.getOrNull(this.index, this.images);
        if (info == null) return;
        String imgUrl = info.url;
        Context ctx = this.context;
        // 取屏幕尺寸用于分级加载策略
        Resources ctxResources = ctx.getResources();
        Resources resources = ctxResources;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        DisplayMetrics dm = metrics;

        // 根据原始图片宽高比分级控制初始占屏宽度
        ImageInfo currentInfo = (ImageInfo) CollectionsKt.getOrNull(this.index, this.images);
        ImageInfo imgInfo = currentInfo;
        float ratio = 1.0F;
        if (imgInfo != null) {
            int iw = imgInfo.width;
            if (iw > 0 && imgInfo.height > 0) {
                ratio = (float) imgInfo.height / (float) iw;
            }
        }
        // Height/width ratio picks the display width share: for 1000x4000 the ratio is 4 and the
        // share is 0.35, for 1000x2000 it is 0.45, and unknown sizes keep ratio 1 and get 0.6.
        float ratioLimit = ratio > 3.0F ? 0.35F : (ratio > 1.5F ? 0.45F : 0.6F);
        // Example: a 1920-pixel screen with share 0.35 gives 672. This is then capped at the
        // original width and raised to the resolved minimum, so the minimum wins over the cap.
        int fixedWidth = (int) ((float) dm.widthPixels * ratioLimit);
        if (imgInfo != null) {
            int iw = imgInfo.width;
            if (iw > 0) fixedWidth = Math.min(fixedWidth, iw);  // 不超过原始宽度
        }

        int maxFixedW = ((Number) this.dimens.resolve(minWidth)).intValue();
        if (fixedWidth < maxFixedW) fixedWidth = maxFixedW;  // 不低于最小值
        iv.fixedWidth = fixedWidth;

        // Refits only when an image is present and the view has been laid out; otherwise the new
        // fixedWidth applies on the next fit.
        if (iv.getDrawable() != null && iv.getWidth() > 0 && iv.getHeight() > 0) iv.fitImage();  // 预设宽度变化后立即适应新宽度

        if (StringUtils.contains(imgUrl, "/bfs/", false)) {
            imgUrl = StringUtils.replace(imgUrl, "@");
        }

        Resources screenResources = ctx.getResources();
        Resources resources2 = screenResources;
        DisplayMetrics screenMetrics = resources2.getDisplayMetrics();
        DisplayMetrics dm2 = screenMetrics;
        int screenW = dm2.widthPixels;

        int imgW = info.width;
        int targetW = screenW;
        // Decode width is the smaller of the screen width and the image width, raised to the
        // resolved 160 minimum.
        if (imgW > 0) targetW = Math.min(imgW, targetW);  // 取屏幕宽和原图宽的较小值

        int minW = ((Number) this.dimens.resolve(minWidth)).intValue();
        if (targetW < minW) targetW = minW;  // 最小值保底

        int imgH = 0;
        if (imgW > 0) {
            int rawH = info.height;
            imgH = rawH;
            // Unknown heights use 4096 and skip the aspect scaling below; an unknown width also
            // ends at 4096 through the else branch.
            imgH = rawH > 0 ? imgH : 4096;
            if (rawH > 0) {
                float th;
                float tw;
                // Keeps the aspect ratio, then caps the area at 4,000,000 pixels. Example: a
                // 2000x8000 image on a 1920-pixel screen gives 1920x7680 (about 14.7 million), and
                // a factor of about 0.52 reduces it to roughly 1000x4000.
                th = (float) imgH * ((float) targetW / (float) imgW);

                tw = (float) targetW;
                if (tw * th > (float) 4000000) {  // 像素面积上限保护
                    float scale = (float) Math.sqrt(4000000.0 / (double) (tw * th));
                    tw *= scale;
                    th *= scale;
                }
                targetW = (int) tw;
                if (targetW < 1) targetW = 1;
                imgH = (int) th;
                if (imgH < 1) imgH = 1;
            }
        } else imgH = 4096;
        // Requests the computed size with Glide's power-of-two downsample option and decodes to a
        // Bitmap shown in the zoom view.
        ImageRequest2 req = (ImageRequest2) Glide.with(ctx).load(imgUrl).overrideSize(targetW, imgH);
        ImageRequest2 req2 = (ImageRequest2) req.setOption(DownsampleStrategy.OPTION, DownsampleStrategy.POWER_OF_TWO);
        ((ImageRequest2) req2.setResourceClass(Bitmap.class)).into(iv);  // 目标控件为 ZoomImageView
    }

    public final void updateIndicators() {
        Integer dotMargin = BASE_INDICATOR_DOT_MARGIN;
        LinearLayout layoutParams = this.indicatorRow;
        if (layoutParams == null) return;
        LinearLayout row = layoutParams;
        // The row is rebuilt from scratch on every call, so page changes only need to call this
        // again.
        row.removeAllViews();
        // With one image or none, the row stays empty and no dots are shown.
        if (this.images.size() <= 1) return;

        int count = this.images.size();
        for (int i = 0; i < count; ++i) {
            boolean isActive = (i == this.index);

            Context ctx = this.context;
            View dotView = new View(ctx);
            View v = dotView;

            GradientDrawable drawable = new GradientDrawable();
            GradientDrawable bg = drawable;
            bg.setShape(1);  // OVAL 椭圆/圆形形状
            int color = isActive ? -1 : 1728053247;
            bg.setColor(color);  // 当前项白色，其他半透明

            v.setBackground(bg);
            v.setClickable(true);
            // Each dot's listener receives that dot's position i.
            v.setOnClickListener(new TabClickListener(i, this));

            // The active dot uses the resolved 8-unit size and the others use 6.
            int w = ((Number) this.dimens.resolve(isActive ? BASE_INDICATOR_DOT_WIDTH_ACTIVE : BASE_INDICATOR_DOT_WIDTH)).intValue();  // 当前项较大
            int h = ((Number) this.dimens.resolve(isActive ? BASE_INDICATOR_DOT_HEIGHT_ACTIVE : BASE_INDICATOR_DOT_HEIGHT)).intValue();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            lp.setMarginStart(((Number) this.dimens.resolve(dotMargin)).intValue());  // margin 从 dimen 读取
            lp.setMarginEnd(((Number) this.dimens.resolve(dotMargin)).intValue());
            lp.gravity = 16;  // 垂直居中对齐
            row.addView(v, lp);
        }
    }

}
