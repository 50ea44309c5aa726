/*
 * Builds settings and player UI on demand, in the mode the chosen constructor sets. Mode 0 fills
 * the player's comment panel with a subtitle-language menu, mode 1 adds a plugin row and its
 * hidden details area to a settings container, and mode 2 adds a themed switch row. The fields
 * hold different types per mode: keyPrefix is a String in modes 0 and 2 but a SettingsPanel in
 * mode 1, and callback is a listener, SharedPreferences or ValueTransform. invoke casts them back
 * by mode and always returns MediaHelper.UNIT.
 */
package app.core;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Iterator;


public final class UiTask2 implements ItemSource {
  public final int mode;
  public final Object host;
  public final Object keyPrefix;
  public final Object data;
  public final boolean flag;
  public final Object callback;

  /**
   * Mode 2: the key, title, initial state and change handler are passed through unchanged to
   * createSwitchRow.
   */
  public UiTask2(SettingsPanel sp, String keyPrefix, String title, boolean checked, ValueTransform onChange) {
    mode = 2;
    host = sp;
    this.keyPrefix = keyPrefix;
    data = title;
    flag = checked;
    callback = onChange;
  }

  /**
   * Mode 0: includeOff decides whether the menu gets an extra first entry that turns subtitles
   * off.
   */
  public UiTask2(NativePlayerActivity owner, SubtitleView subtitleView, String idPrefix, boolean includeOff, ItemSource listener) {
    mode = 0;
    host = owner;
    data = subtitleView;
    keyPrefix = idPrefix;
    flag = includeOff;
    // The listener is cast here, so a listener that is not an ActionCallback3 fails at
    // construction rather than in invoke.
    callback = (ActionCallback3) listener;
  }

  /**
   * Mode 1: the panel, plugin, outer settings panel and preferences are kept because the row's
   * listeners need them later.
   */
  public UiTask2(boolean installedEnabled, SettingsPanel2 panel2, Plugin plugin, SettingsPanel sp, SharedPreferences prefs) {
    mode = 1;
    flag = installedEnabled;
    host = panel2;
    data = plugin;
    keyPrefix = sp;
    callback = prefs;
  }

  @Override
  public final Object invoke() {
    int currentMode = mode;
    boolean enabled = flag;
    Object callbackObj = callback;
    Object dataObj = data;
    Object prefixObj = keyPrefix;
    Object hostObj = host;
    switch (currentMode) {
      case 0: {
        NativePlayerActivity activity = (NativePlayerActivity) hostObj;
        SubtitleView subtitles = (SubtitleView) dataObj;
        String prefix = (String) prefixObj;
        ActionCallback3 listener = (ActionCallback3) callbackObj;
        CommentPanel panel = activity.commentPanel;
        // With no comment panel nothing is built, but invoke still returns normally.
        if (panel != null) {
          String title = activity.getString(R.string.player_subtitle_language);
          UtilsKt.checkNotNullParam("getString(...)", title);
          ArrayList items = new ArrayList<>();
          // The off entry goes first and is marked selected when no track is chosen, that is, when
          // selectedIndex is negative.
          if (enabled) {
            String offKey = prefix.concat("_off");
            String offLabel = activity.getString(R.string.player_subtitle_secondary_off);
            UtilsKt.checkNotNullParam("getString(...)", offLabel);
            boolean offSelected = subtitles.selectedIndex < 0;
            ActionTask offAction = new ActionTask(subtitles, activity, (ItemSource) listener);
            items.add(new CommentItem(offKey, offLabel, null, 0, offSelected, null, null, 0, 0, null, offAction, 4060));
          }
          // Each track gets the key prefix_index and is marked selected when its index equals
          // selectedIndex. With prefix "sub", two tracks and selectedIndex 1, the keys are sub_0
          // and sub_1, and only sub_1 is selected.
          Iterator iterator = ((Iterable) subtitles.tracks).iterator();
          int index = 0;
          while (iterator.hasNext()) {
            int next = index + 1;
            SubtitleTrack track = (SubtitleTrack) iterator.next();
            String key = prefix + "_" + index;
            String label = track.getLabel();
            boolean selected = index == subtitles.selectedIndex;
            SwitchTask action = new SwitchTask(subtitles, index, activity, (ItemSource) listener);
            items.add(new CommentItem(key, label, null, 0, selected, null, null, 0, 0, null, action, 4060));
            index = next;
          }
          CommentPanel.showMenu(panel, title, items, 0, null, 12);
        }
        return MediaHelper.UNIT;
      }

      case 1: {
        SettingsPanel2 panel = (SettingsPanel2) hostObj;
        Plugin plugin = (Plugin) dataObj;
        ViewGroup container = ((SettingsPanel) prefixObj).container;
        SharedPreferences prefs = (SharedPreferences) callbackObj;
        // enabledRef and expandedRef are mutable holders shared by the toggle, row and key
        // listeners and the stored DeferredSettingsAction, so a change made through one is seen by
        // the others.
        Flag enabledRef = new Flag();
        enabledRef.value = enabled;
        Flag expandedRef = new Flag();
        // details is a vertical area that starts GONE and is added directly below the row.
        LinearLayout details = new LinearLayout(panel.getContext());
        details.setOrientation(1);
        details.setVisibility(View.GONE);
        LinearLayout row = new LinearLayout(panel.getContext());
        row.setOrientation(0);
        row.setGravity(Gravity.CENTER_VERTICAL);
        float density = panel.density;
        // Sizes are in dp scaled by density: at density 2 the padding is 20 px and the minimum
        // height is 88 px.
        int padding = (int) (10 * density);
        row.setPadding(padding, padding, padding, padding);
        row.setMinimumHeight((int) (44 * density));
        ViewUtils.setupFocusable(row);
        GradientDrawable background = new GradientDrawable();
        DrawableUtils.roundCorners(density, 8.0F, background, 0);
        row.setBackground(background);
        LinearLayout texts = new LinearLayout(panel.getContext());
        texts.setOrientation(1);
        TextView nameView = new TextView(panel.getContext());
        nameView.setText(plugin.getName());
        AppPrefs theme = AppPrefs.INSTANCE;
        nameView.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
        double titleSize = 18.0F;
        double titleScale = AppPrefs.appFontScale();
        // Font sizes are multiplied by the app font scale, so 18 at scale 1.5 becomes 27.
        ViewUtils.setTextSizeSp((float) (titleScale * titleSize), nameView);
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        texts.addView(nameView);
        TextView infoView = new TextView(panel.getContext());
        infoView.setText(plugin.getDescription() + "  v" + plugin.getVersion());
        infoView.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        double infoSize = 16.0F;
        double infoScale = AppPrefs.appFontScale();
        ViewUtils.setTextSizeSp((float) (infoSize * infoScale), infoView);
        texts.addView(infoView);
        // For the plugin with this id, a login hint is added when there are no active account
        // prefs or their access_token is missing or blank.
        if (plugin.getId().equals("blhd")) {
          SharedPreferences accountPrefs = AccountStore.getActivePrefs();
          String token = null;
          if (accountPrefs != null) {
            token = accountPrefs.getString("access_token", null);
          }
          if (token == null || StringUtils2.isBlank(token)) {
            TextView loginHint = new TextView(panel.getContext());
            loginHint.setText(loginHint.getContext().getString(R.string.blhd_requires_tv_login));
            loginHint.setTextColor(-298343);
            double hintSize = 14.0F;
            double hintScale = AppPrefs.appFontScale();
            ViewUtils.setTextSizeSp((float) (hintSize * hintScale), loginHint);
            texts.addView(loginHint);
          }
        }
        TextView statusView = new TextView(panel.getContext());
        // The status line starts empty and hidden, and updateStatus below receives it together
        // with the shared flags.
        statusView.setText("");
        statusView.setTextColor(AppPrefs.isLightTheme()
            ? AppPrefs.darkenColor(AppPrefs.themeColor())
            : AppPrefs.themeColor());
        double statusSize = 14.0F;
        double statusScale = AppPrefs.appFontScale();
        ViewUtils.setTextSizeSp((float) (statusSize * statusScale), statusView);
        statusView.setVisibility(View.GONE);
        texts.addView(statusView);
        // Width 0 with weight 1 makes the text column fill whatever space the toggle label leaves;
        // -2 is WRAP_CONTENT for its height.
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0F));
        TextView toggleView = new TextView(panel.getContext());
        toggleView.setText(toggleView.getContext().getString(
            enabledRef.value ? R.string.settings_plugins_enabled : R.string.settings_plugins_disabled));
        int toggleColor = enabledRef.value
            ? (AppPrefs.isLightTheme()
                ? AppPrefs.darkenColor(AppPrefs.themeColor())
                : AppPrefs.themeColor())
            : (AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        ViewUtils.setTextSizeSp((float) UiHelper.setTextColorAndGetScaledSize(toggleView, toggleColor, titleSize), toggleView);
        SettingsPanel.setValueColor(toggleView, toggleColor);
        int horizontalPadding = (int) (12 * density);
        int verticalPadding = (int) (6 * density);
        toggleView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        toggleView.setClickable(true);
        // The toggle is clickable but not focusable, so D-pad focus stays on the row, whose focus
        // and key listeners take over.
        toggleView.setFocusable(false);
        row.addView(toggleView);
        SettingsPanel2.updateStatus(enabledRef, plugin, statusView, expandedRef, panel);
        // Registered under the plugin id together with every view and holder the row uses.
        panel.pluginRows.put(plugin.getId(),
            new DeferredSettingsAction(panel, prefs, plugin, enabledRef, toggleView, expandedRef, details, row, statusView));
        toggleView.setOnClickListener(
            new ToggleClickListener(enabledRef, expandedRef, prefs, plugin, toggleView, panel, details, statusView));
        row.setOnFocusChangeListener(new ButtonFocusListener(row, nameView, panel, (SettingsPanel) prefixObj, 1));
        row.setClickable(true);
        // The row click gets its own ToggleClickListener, built from the same shared holders and
        // views as the toggle's.
        row.setOnClickListener(
            new ToggleClickListener(enabledRef, plugin, expandedRef, details, prefs, toggleView, panel, statusView));
        row.setOnKeyListener(
            new KeyNavListener5(enabledRef, plugin, panel, expandedRef, prefs, toggleView, details, statusView, 1));
        // The row is added before details, so the details area sits directly beneath its row in
        // the container.
        container.addView(row);
        container.addView(details);
        return MediaHelper.UNIT;
      }

      default: {
        SettingsPanel settings = (SettingsPanel) hostObj;
        String key = (String) prefixObj;
        String title = (String) dataObj;
        ValueTransform onChange = (ValueTransform) callbackObj;
        AppPrefs theme = AppPrefs.INSTANCE;
        // Light themes use a darkened theme color for the switch, and dark themes use the plain
        // theme color.
        int color = AppPrefs.isLightTheme()
            ? AppPrefs.darkenColor(AppPrefs.themeColor())
            : AppPrefs.themeColor();
        settings.createSwitchRow(key, title, flag, color, onChange);
        return MediaHelper.UNIT;
      }
    }
  }
}
