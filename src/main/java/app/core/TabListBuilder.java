/*
 * Holds the state of a tab list and builds its focusable text views, scaling sizes to the screen.
 * The constructor fixes density from the screen width, which must be set beforehand. createTabView
 * and createItemView then read density, the theme and the app font scale to style each label.
 */
package app.core;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class TabListBuilder {
    public final Activity activity;
    public OverlayDismisser adapter;
    public final String bvid;
    public final float density;
    public ArrayList items;
    public final String kindFilter;
    public final Activity ownerActivity;
    public final RequestValueProvider parentRoot;
    public boolean ready;
    public RecyclerView recyclerView;
    public final FavoriteRemover remover;
    public OverlayDismisser secondAdapter;
    public final FavoriteRemover secondRemover;
    public final View test;
    public MultiTypeAdapter tablist;
    public TextView text;
    public LocalFavVideo video;

    public TabListBuilder(Activity activity, String bvid, RequestValueProvider parentRoot, FavoriteRemover remover, View test, FavoriteRemover secondRemover, String kindFilter) {
        UtilsKt.checkParameterIsNotNull("bvid", bvid);
        UtilsKt.checkParameterIsNotNull("kindFilter", kindFilter);
        this.activity = activity;
        this.bvid = bvid;
        this.parentRoot = parentRoot;
        this.remover = remover;
        this.test = test;
        this.secondRemover = secondRemover;
        this.kindFilter = kindFilter;
        this.ownerActivity = activity;
        int screenWidth = AppContextHolder.screenWidthPx;
        // Screen width must be set before any builder is made, or construction fails.
        if (screenWidth <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
        // Paddings and radii are given in units of screen width / 960; for example, 1920 px gives
        // density 2.0, so a padding of 16 becomes 32 px.
        this.density = screenWidth / 960.0f;
        this.items = new ArrayList();
        this.ready = true;
    }

    /**
     * Takes the builder explicitly for its activity and density. Text size is 18 times the app
     * font scale times scale, and padding is 16 by 10 units, so density 2.0 gives 32 by 20 px.
     */
    public static final TextView createTabView(TabListBuilder tabListBuilder, float scale, int focusedColor, int normalColor, String label, ItemSource itemSource) {
        TextView textView = new TextView(tabListBuilder.ownerActivity);
        textView.setText(label);
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        textView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
        double baseSize = 18.0f;
        double appFontScale = AppPrefs.appFontScale();
        Double.isNaN(baseSize);
        ViewUtils.setTextSize((float) (appFontScale * baseSize) * scale, textView);
        int horizontalPadding = (int) (16 * tabListBuilder.density);
        int verticalPadding = (int) (10 * tabListBuilder.density);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        ViewUtils.makeFocusable(textView);
        textView.setClickable(true);
        GradientDrawable gradientDrawable = new GradientDrawable();
        DrawableUtils.applyCornerRadius(6, tabListBuilder.density, gradientDrawable, 0);
        textView.setBackground(gradientDrawable);
        // focusedColor and normalColor go only to the focus listener; the text color is set from
        // the theme above.
        textView.setOnFocusChangeListener(new ColorFocusListener(textView, focusedColor, normalColor, 0));
        // Touch handling is routed to itemSource through a ViewActionFunction.
        MediaUtils.setupTouchListener(textView, null, null, new ViewActionFunction(itemSource, 4));
        return textView;
    }

    /**
     * Builds a wrap-content item label with a rounded background, whose fill color depends on the
     * theme.
     */
    public final TextView createItemView(String label) {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        float fontScale = (float) AppPrefs.appFontScale();
        if (AppPrefs.isLightTheme()) {
            AppPrefs.darkenColor(AppPrefs.themeColor());
        } else {
            AppPrefs.themeColor();
        }
        TextView textView = new TextView(this.ownerActivity);
        textView.setText(label);
        textView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
        double baseSize = 18.0f;
        double appFontScale = AppPrefs.appFontScale();
        Double.isNaN(baseSize);
        // fontScale is already the app font scale, so the scale enters twice: at 1.2 the size is
        // 18 × 1.2 × 1.2 = 25.92.
        ViewUtils.setTextSize((float) (baseSize * appFontScale) * fontScale, textView);
        int horizontalPadding = (int) (18 * this.density);
        int verticalPadding = (int) (6 * this.density);
        // Padding is 18 by 6 units and the corner radius 8 units, all scaled by density; density
        // 1.5 gives 27 by 9 px and a radius of 12 px.
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        ViewUtils.makeFocusable(textView);
        textView.setClickable(true);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(AppPrefs.isLightTheme() ? -1184016 : -14737633);
        gradientDrawable.setCornerRadius(8 * this.density);
        textView.setBackground(gradientDrawable);
        textView.setOnFocusChangeListener(new FocusStyleListener2(6, textView));
        // Both dimensions wrap content, so the label sizes to its text plus padding inside a
        // LinearLayout parent.
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        return textView;
    }
}
