/*
 * Builds one settings row when invoked, choosing its form by which constructor set kind. Kind 0
 * only forwards label, owner string, list, selected value and callback to host.createChoiceRow.
 * Kind 1 adds a title TextView and then a horizontal row of round color swatches to
 * host.container, one per key of the colors map. All swatch listeners share one MutableInt holding
 * the selected color, plus one ValueHolder. That holder is filled with a FocusStrokeTask only
 * after every swatch exists, so listeners must read it when they fire rather than when they are
 * built.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ColorPickerRowBuilder implements ItemSource {
    /**
     * 1 when built with the Map constructor (swatch row), 0 when built with the List constructor
     * (forwarded choice row); invoke switches on it.
     */
    public final int kind;
    public final SettingsPanel host;
    /**
     * A SettingsPanel2 for kind 1 and a String for kind 0; invoke casts it to match kind, so any
     * other pairing throws ClassCastException.
     */
    public final Object owner;
    public final int selectedColor;
    /**
     * A Map whose Number keys are used as swatch colors for kind 1 (only the keys are read), or a
     * List handed on unchanged for kind 0.
     */
    public final Object colors;
    public final String label;
    public final ValueTransform onSelect;

    /**
     * Swatch-row form; sets kind to 1.
     */
    public ColorPickerRowBuilder(SettingsPanel host, SettingsPanel2 panel, int i, Map map, String str, ValueTransform callback) {
        this.kind = 1;
        this.host = host;
        this.owner = panel;
        this.selectedColor = i;
        this.colors = map;
        this.label = str;
        this.onSelect = callback;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Object obj = this.colors;
        Object obj2 = this.owner;
        switch (i) {
            case 0:
                // Spinner form. owner must be a String and colors a List; both go to createChoiceRow
                // unchanged.
                String str = (String) obj2;
                List list = (List) obj;
                int i2 = this.selectedColor;
                ValueTransform callback = this.onSelect;
                this.host.createChoiceRow(this.label, str, list, i2, callback);
                return MediaHelper.UNIT;
            // Every kind other than 0 lands here, which in practice means kind 1.
            default:
                SettingsPanel2 panel = (SettingsPanel2) obj2;
                ViewGroup viewGroup = this.host.container;
                Context context = panel.getContext();
                float f = panel.density;
                TextView titleView = new TextView(context);
                titleView.setText(this.label);
                titleView.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 18.0f), titleView);
                // Padding scales with panel.density; at density 2.0 this gives 20 px and 12 px, so
                // the title sits 20 px from the top and 12 px above the swatches.
                int padLarge = (int) (10 * f);
                int padSmall = (int) (6 * f);
                titleView.setPadding(padLarge, padLarge, padLarge, padSmall);
                viewGroup.addView(titleView);
                Context context2 = panel.getContext();
                FocusRowLayout row = new FocusRowLayout(context2, 2);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(padSmall, 0, padSmall, padLarge);
                row.setTag("color_picker_row");
                ArrayList arrayList = new ArrayList();
                // One shared holder seeded with the initial color, so a click on any swatch
                // updates the value that every focus listener and the refresh task compare
                // against.
                MutableInt selected = new MutableInt();
                selected.value = this.selectedColor;
                ValueHolder refreshHolder = new ValueHolder();
                // The entries are copied to a list so the key listener can find the neighbours of
                // swatch i3 by position when handling navigation.
                List withIndex = CollectionUtils.toList(((Map) obj).entrySet());
                Iterator it = withIndex.iterator();
                int i3 = 0;
                while (it.hasNext()) {
                    int i4 = i3 + 1;
                    int intValue = ((Number)((Map.Entry) it.next()).getKey()).intValue();
                    // Each swatch is a 36 dp square with an 8 dp right gap; at density 2.0 that is
                    // 72 px with a 16 px margin.
                    int swatchSize = (int) (36 * f);
                    Context context3 = panel.getContext();
                    FrameLayout frameLayout = new FrameLayout(context3);
                    ViewUtils.makeFocusable(frameLayout);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(swatchSize, swatchSize);
                    layoutParams.rightMargin = (int) (8 * f);
                    frameLayout.setLayoutParams(layoutParams);
                    if (i3 == 0) {
                        frameLayout.setId(View.generateViewId());
                        frameLayout.getId();
                        int i5 = SettingsPanel2.firstSwatchId;
                    }

                    Context context4 = frameLayout.getContext();
                    View view = new View(context4);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    gradientDrawable.setColor(intValue);
                    view.setBackground(gradientDrawable);

                    // The inner color circle is inset by 3 dp on every side, which leaves a ring
                    // of outer background where the 2 dp selection stroke shows.
                    int inset = (int) (3 * f);
                    FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -1);
                    layoutParams2.setMargins(inset, inset, inset, inset);
                    frameLayout.addView(view, layoutParams2);

                    // The outer oval is transparent, so only its stroke, when set, is visible
                    // around the inner circle.
                    GradientDrawable gradientDrawable2 = new GradientDrawable();
                    gradientDrawable2.setShape(GradientDrawable.OVAL);
                    gradientDrawable2.setColor(0);
                    
                    // The selection match is on exact color value. Map keys are unique, so at most
                    // one swatch starts with a stroke.
                    boolean isSelected = intValue == selected.value;
                    if (isSelected) {
                        boolean lightTheme = AppPrefs.isLightTheme();
                        int strokeWidth = (int) (2 * f);
                        int color = lightTheme ? -570425344 : -167772161;
                        gradientDrawable2.setStroke(strokeWidth, color);
                    }
                    frameLayout.setBackground(gradientDrawable2);
                    
                    FrameLayout frameLayout2 = frameLayout;
                    // Each swatch gets its own focus, click and key listener, all built from the
                    // same shared selected holder and refreshHolder.
                    frameLayout2.setOnFocusChangeListener(new StrokeFocusListener(frameLayout2, panel, intValue, selected, 1));
                    frameLayout2.setOnClickListener(new SelectValueClickListener(selected, intValue, this.onSelect, refreshHolder, 2));
                    frameLayout2.setOnKeyListener(new KeyNavListener4(i3, panel, withIndex, selected, intValue, this.onSelect, refreshHolder));
                    // Each color is paired with its view so the refresh task can re-stroke the
                    // right swatches when the selection changes.
                    arrayList.add(new SaveResult(Integer.valueOf(intValue), frameLayout2));
                    row.addView(frameLayout2);
                    i3 = i4;
                }
                // Created last, because it needs the complete arrayList of color and view pairs.
                refreshHolder.value = new FocusStrokeTask(arrayList, panel, selected, 1);
                viewGroup.addView(row);
                return MediaHelper.UNIT;
        }
    }

    /**
     * Choice-row form; sets kind to 0, and invoke forwards these fields without building any
     * views.
     */
    public ColorPickerRowBuilder(SettingsPanel host, String str, String str2, List list, int i, ValueTransform callback) {
        this.kind = 0;
        this.host = host;
        this.label = str;
        this.owner = str2;
        this.colors = list;
        this.selectedColor = i;
        this.onSelect = callback;
    }
}
