/*
 * Builds and fills the detail view for one offline download entry, on a layout scaled to screen
 * width. Static helpers turn codec strings, durations, byte counts and states into display text.
 * bindDetails writes that text into TextViews held in ValueHolder slots, then moves focus away
 * from the resume button when that button is hidden. The instance methods create info rows, action
 * buttons and chip buttons sized by scale, which each constructor derives as screen width over
 * 960. The constructor used matters: createInfoRow, statusText and createChipButton read
 * activityRef, which only the four-argument constructor sets, while createActionButton casts host
 * to Activity.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DownloadDetailPanel {
    public final Activity activity;
    public Object activityRef;
    public final Object context;
    public Object mainHandler;
    public final Object host;
    public final float scale;

    /**
     * Picks a short codec label by prefix: av01 gives AV1, hev1 or hvc1 gives HEVC, avc1 gives
     * AVC, and dvhe or dvh1 gives Dolby.
     */
    public static String codecName(String codec) {
        if (StringUtils3.startsWithIgnoreCase(codec, "av01", true)) {
            return "AV1";
        }
        if (StringUtils3.startsWithIgnoreCase(codec, "hev1", true) || StringUtils3.startsWithIgnoreCase(codec, "hvc1", true)) {
            return "HEVC";
        }
        if (StringUtils3.startsWithIgnoreCase(codec, "avc1", true)) {
            return "AVC";
        }
        // Only strings matching none of the known prefixes fall through to the part after the last
        // dot, and an empty result becomes the empty string.
        if (!StringUtils3.startsWithIgnoreCase(codec, "dvhe", true) && !StringUtils3.startsWithIgnoreCase(codec, "dvh1", true)) {
            String codecName = StringUtils2.substringAfterLast(codec, ".");
            return StringUtils2.isEmpty(codecName) ? "" : codecName;
        }
        return "Dolby";
    }

    /**
     * Zero or negative gives empty text, which bindDetails turns into a dash. For example 3725
     * gives hours 1, minutes 125 / 60 = 2 and seconds 5, so "1:02:05", and 125 gives "2:05".
     */
    public static String formatDuration(int seconds) {
        if (seconds <= 0) {
            return "";
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secondsPart = seconds % 60;
        if (hours > 0) {
	   Object[] args = {Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(secondsPart)};
	   return String.format("%d:%02d:%02d", Arrays.copyOf(args, 3));
        }
	  Object[] args = {Integer.valueOf(minutes), Integer.valueOf(secondsPart)};
	  return String.format("%d:%02d", Arrays.copyOf(args, 2));
    }

    /**
     * Shows "downloaded / total" while the entry is unfinished; otherwise it falls back to the
     * total alone, then the downloaded amount alone, then empty text.
     */
    public static String formatSizeText(DownloadEntry entry) {
        String formatBytes = OfflineCache.formatBytes(entry.totalBytes);
        long j = entry.downloadedBytes;
        String formatBytes2 = OfflineCache.formatBytes(j);
        // Downloaded equal to total, or a completed state, shows only the total even if the state
        // lags behind.
        if (!StringUtils2.isEmpty(formatBytes) && !entry.state.equals("completed") && j < entry.totalBytes) {
            String formatBytes3 = OfflineCache.formatBytes(j);
            if (StringUtils2.isEmpty(formatBytes3)) {
                // If the downloaded amount formats to empty text, 0B takes its place so the text
                // still reads like "0B / total".
                formatBytes3 = "0B";
            }
            return DrawableUtils.joinParts(formatBytes3, " / ", formatBytes);
        }
        if (!StringUtils2.isEmpty(formatBytes)) {
            return formatBytes;
        }
        return !StringUtils2.isEmpty(formatBytes2) ? formatBytes2 : "";
    }

    /**
     * State must be non-null; these two states are the ones that show the resume button in
     * bindDetails.
     */
    public static boolean isPausedOrFailed(String state) {
        return state.equals("paused") || state.equals("failed");
    }

    /**
     * Needs AppContextHolder.screenWidthPx already set above 0, or this throws IllegalStateException.
     * activityRef and mainHandler stay null with this constructor.
     */
    public DownloadDetailPanel(NativeMainActivity nativeMainActivity, Context context, SettingsActionHandler settingsActionHandler) {
        this.activity = nativeMainActivity;
        this.context = context;
        this.host = settingsActionHandler;
        int currentScreenWidthPx = AppContextHolder.screenWidthPx;
        if (currentScreenWidthPx > 0) {
            // The layout is designed for a width of 960 pixels, so a screen 1920 px wide gives a
            // scale of 2.0.
            this.scale = currentScreenWidthPx / 960.0f;
            return;
        }
        throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
    }

    /**
     * Records entry as the selected one and fills every field. Each holder must already hold its
     * TextView, or the uninitialized-property error for that name is thrown. statusText needs
     * activityRef, so panel must come from the four-argument constructor.
     */
    public static final void bindDetails(ValueHolder selectedEntryHolder, ValueHolder titleHolder, ValueHolder stateHolder, DownloadDetailPanel panel, ValueHolder qualityHolder, ValueHolder sizeHolder, ValueHolder durationHolder, ValueHolder sourceHolder, ValueHolder ownerHolder, ValueHolder resumeHolder, ValueHolder playBtnHolder, ValueHolder detailBtnHolder, DownloadEntry entry) {
	  selectedEntryHolder.value = entry;
        TextView titleValue = (TextView) titleHolder.value;
	   if (titleValue == null) {
		   UtilsKt.throwUninitialized("titleValue");
		   // throwUninitialized is expected to throw, and the throw null only ends the branch so
		   // the view is non-null below.
		   throw null;
	   }
	   String title = entry.title;
	   String state = entry.state;
	   String bvid = entry.bvid;
	   // An entry without a title shows its bvid instead.
	   titleValue.setText(StringUtils2.isEmpty(title) ? bvid : title);
	   TextView stateValueOrNull = (TextView) stateHolder.value;
	   if (stateValueOrNull == null) {
		   UtilsKt.throwUninitialized("stateValue");
		   throw null;
	   }
	   stateValueOrNull.setText(panel.statusText(entry));
	   TextView qualityValueOrNull = (TextView) qualityHolder.value;
	   if (qualityValueOrNull == null) {
		   UtilsKt.throwUninitialized("qualityValue");
		   throw null;
	   }
	   // Empty parts are dropped before joining with a middle dot, so "1080P" with codec "hvc1"
	   // gives "1080P · HEVC", and two empty parts give a dash.
	   Iterable parts = ListUtils.asList(entry.qualityLabel, codecName(entry.codec));
	   List nonEmptyParts = new ArrayList<>();
	   for (Object part : parts) {
		   if (!StringUtils2.isEmpty((String) part)) {
			   nonEmptyParts.add(part);
		   }
	   }
	   String joined = CollectionsKt.joinToString(nonEmptyParts, " · ", null, null, 62);
	   String qualityText = StringUtils2.isEmpty(joined) ? "-" : joined;
	   qualityValueOrNull.setText(qualityText);
	   TextView sizeValueOrNull = (TextView) sizeHolder.value;
	   if (sizeValueOrNull == null) {
		   UtilsKt.throwUninitialized("sizeValue");
		   throw null;
	   }
	   String sizeText = formatSizeText(entry);
	   sizeValueOrNull.setText(StringUtils2.isEmpty(sizeText) ? "-" : sizeText);
	   TextView durationValueOrNull = (TextView) durationHolder.value;
	   if (durationValueOrNull == null) {
		   UtilsKt.throwUninitialized("durationValue");
		   throw null;
	   }
	   String durationText = formatDuration(entry.durationSec);
	   durationValueOrNull.setText(StringUtils2.isEmpty(durationText) ? "-" : durationText);
	   TextView sourceValueOrNull = (TextView) sourceHolder.value;
	   if (sourceValueOrNull == null) {
		   UtilsKt.throwUninitialized("sourceValue");
		   throw null;
	   }
	   // Unlike the other fields, the source line has no dash fallback and always shows bvid and
	   // cid.
	   sourceValueOrNull.setText(bvid + " · CID " + entry.cid);
	   TextView ownerValueOrNull = (TextView) ownerHolder.value;
	   if (ownerValueOrNull == null) {
		   UtilsKt.throwUninitialized("ownerValue");
		   throw null;
	   }
	   String ownerName = entry.ownerName;
	   ownerValueOrNull.setText(StringUtils2.isEmpty(ownerName) ? "-" : ownerName);
	   boolean isPausedOrFailed = isPausedOrFailed(state);
	   TextView resumeBtnValueOrNull = (TextView) resumeHolder.value;
	   if (resumeBtnValueOrNull == null) {
		   UtilsKt.throwUninitialized("resumeBtn");
		   throw null;
	   }
	   // Focus is read before the visibility change, because hiding a focused view takes its focus
	   // away.
	   boolean hasFocusFlag = resumeBtnValueOrNull.hasFocus();
	   TextView resumeBtnValue2OrNull = (TextView) resumeHolder.value;
	   if (resumeBtnValue2OrNull == null) {
		   UtilsKt.throwUninitialized("resumeBtn");
		   throw null;
	   }
	   resumeBtnValue2OrNull.setVisibility(isPausedOrFailed ? View.VISIBLE : View.GONE);
	   // Focus moves only when the resume button had focus and is now hidden. It then goes to play
	   // for completed entries and to detail otherwise, so the D-pad keeps a focused target.
	   if (isPausedOrFailed || !hasFocusFlag) {
		   return;
	   }
	   TextView playBtnFocused;
	   if (state.equals("completed")) {
		   playBtnFocused = (TextView) playBtnHolder.value;
		   if (playBtnFocused == null) {
			   UtilsKt.throwUninitialized("playBtn");
			   throw null;
		   }
	   } else {
		   playBtnFocused = (TextView) detailBtnHolder.value;
		   if (playBtnFocused == null) {
			   UtilsKt.throwUninitialized("detailBtn");
			   throw null;
		   }
	   }
	   playBtnFocused.requestFocus();
    }

    /**
     * Builds a label and value row in which the label has a fixed width of 82 scaled pixels and
     * the value, kept to one line with an end ellipsis, takes the rest through weight 1. Needs
     * activityRef, which only the four-argument constructor sets.
     */
    public LinearLayout createInfoRow(String label, String text, ValueTransform applyValueStyle) {
         Activity wrappedActivity = (Activity) this.activityRef;

        LinearLayout linearLayout = new LinearLayout(wrappedActivity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        float f = this.scale;
        linearLayout.setPadding(0, (int) (4 * f), 0, (int) (4 * f));
        TextView labelView = DrawableUtils.newTextView(wrappedActivity, label);
        boolean lightTheme = AppPrefs.isLightTheme();
        labelView.setTextColor(lightTheme ? 1627389952 : -2046820353);
        double prefFontScale = AppPrefs.appFontScale();
        double newSize = 16.0f * prefFontScale;
        ViewUtils.setTextSizeSp((float)newSize, labelView);
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams((int) (82 * f), -2);
        linearLayout.addView(labelView, labelLp);

        TextView valueView = new TextView(wrappedActivity);
        valueView.setText(StringUtils2.isEmpty(text) ? "-" : text);
        boolean isLightTheme = AppPrefs.isLightTheme();
        ViewUtils.setTextSizeSp((float) UiHelper.setTextColorAndGetScaledSize(valueView, isLightTheme ? -1728053248 : -905969665, 16.0), valueView);

        valueView.setMaxLines(1);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        // The optional transform runs after the default styling, so it can override colour, size
        // or ellipsizing.
        if (applyValueStyle != null) {
            applyValueStyle.invoke(valueView);
        }

        LinearLayout.LayoutParams valueLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
        linearLayout.addView(valueView, valueLp);
        return linearLayout;
    }

    /**
     * Builds a full-width, focusable, rounded button. host is cast to Activity here, so the panel
     * must be built with a constructor whose host is an Activity, such as the two-argument one.
     */
    public TextView createActionButton(String labelText, final ItemSource action) {
        float fontScale = (float) AppPrefs.appFontScale();
        boolean lightTheme = AppPrefs.isLightTheme();
        int strokeColor;
        if (lightTheme) {
            int accentColor = AppPrefs.themeColor();
            // The focus stroke uses the theme colour, darkened in the light theme.
            strokeColor = AppPrefs.darkenColor(accentColor);
        } else {
            strokeColor = AppPrefs.themeColor();
        }

        Activity activity = (Activity) this.host;
        TextView button = new TextView(activity);
        button.setText(labelText);
        button.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
        float textSize = 18.0f * fontScale;
        ViewUtils.setTextSizeSp(textSize, button);
        // Padding follows scale; at scale 2.0 it is 40 px on the sides and 24 px top and bottom.
        int padding = (int) (20 * this.scale);
        int paddingV = (int) (12 * this.scale);
        button.setPadding(padding, paddingV, padding, paddingV);
        ViewUtils.makeFocusable(button);
        button.setClickable(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(AppPrefs.isLightTheme() ? -1184016 : -14737633);
        bg.setCornerRadius(8 * this.scale);
        button.setBackground(bg);
        // strokeColor reaches the button only through this focus listener, and action is wired
        // through the touch listener below.
        button.setOnFocusChangeListener(new StrokeFocusListener2(button, strokeColor, 1));
        MediaUtils.setupTouchListener(button, null, null, new ViewActionFunction(action, 3));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = (int) (8 * this.scale);
        button.setLayoutParams(lp);

        return button;
    }

    /**
     * Needs activityRef. Active states with a known total show label, percent and both sizes;
     * failed shows the error text or a generic failure text; any other case shows only the
     * localized state.
     */
    public String statusText(DownloadEntry entry) {
         Activity activity = (Activity) this.activityRef;
        switch (entry.state) {
            case "downloading":
            case "queued":
            case "uploading":
            case "paused": {
                // A total of zero or less breaks to the plain state label, which also keeps the
                // division below from dividing by zero.
                if (entry.totalBytes <= 0) break;
                // 100L makes the product long so large byte counts cannot overflow int before
                // dividing. For example 30 of 120 bytes gives 25, and the clamp keeps the result
                // within 0 to 100 if downloaded exceeds total.
                int pct = UtilsKt.coerceInInt((int) (100L * entry.downloadedBytes / entry.totalBytes), 0, 100);
                String downloaded = OfflineCache.formatBytes(entry.downloadedBytes);
                if (StringUtils2.isEmpty(downloaded)) downloaded = "0B";
                String total = OfflineCache.formatBytes(entry.totalBytes);
                if (StringUtils2.isEmpty(total)) total = "0B";
                String label = OfflineCache.localizedState(activity, entry.state);
		  Object[] args = {label, pct, downloaded, total};
		  return activity.getString(R.string.offline_cache_progress_percent, Arrays.copyOf(args, 4));
            }
            case "failed": {
                String error = entry.error;
                if (StringUtils2.isEmpty(error)) error = activity.getString(R.string.common_action_failed);
                return activity.getString(R.string.offline_cache_failed_detail, error);

            }
        }
        return OfflineCache.localizedState(activity, entry.state);
    }

    /**
     * Builds a centred, focusable chip with a stroke border. z picks the highlighted fill and is
     * also passed to the focus handler along with this panel. Needs activityRef.
     */
    public TextView createChipButton(String labelText, final boolean z, final ItemSource action) {
          Activity wrappedActivity = (Activity) this.activityRef;

          TextView chipLabel = new TextView(wrappedActivity);
        chipLabel.setText(labelText);
        chipLabel.setGravity(Gravity.CENTER);
        ViewUtils.makeFocusable(chipLabel);
        chipLabel.setClickable(true);
         chipLabel.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
        double fontScale = AppPrefs.appFontScale();
        ViewUtils.setTextSizeSp((float) (fontScale * 16.0d), chipLabel);

        int padding = (int) (12 * this.scale);
        int paddingV = (int) (10 * this.scale);
        GradientDrawable bg = DrawableUtils.newRoundedBackground(chipLabel, padding, paddingV, padding, paddingV);
        bg.setCornerRadius(8 * this.scale);
        bg.setColor(z ? -860674530 : AppPrefs.isLightTheme() ? -1 : -14737633);
        bg.setStroke((int) (1 * this.scale), AppPrefs.isLightTheme() ? 520093696 : 872415231);
        chipLabel.setBackground(bg);

	   chipLabel.setOnFocusChangeListener(new FocusHighlighter2(chipLabel, z, this));
        chipLabel.setOnClickListener(new ClickDispatcher4(action, 7));
        return chipLabel;
    }

    /**
     * host is the activity itself, so createActionButton works, while activityRef and mainHandler
     * stay null.
     */
    public DownloadDetailPanel(Activity activity, ActionTask3 actionTask3) {
        this.activity = activity;
        this.context = actionTask3;
        this.host = activity;
        int w = AppContextHolder.screenWidthPx;
        if (w > 0) {
            this.scale = w / 960.0f;
            return;
        }
        throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
    }

    /**
     * The only constructor that sets activityRef and mainHandler, so the row, chip and status
     * methods need a panel built here; the handler posts to the main thread.
     */
    public DownloadDetailPanel(Activity activity, VideoItem videoItem, DispatchTask2 dispatchTask2, ActionTask3 actionTask3) {
        this.activity = activity;
        this.context = dispatchTask2;
        this.host = actionTask3;
	  Activity wrappedActivity = activity;
	  // activityRef is set before the width check, but the constructor still throws if the screen
	  // width is unset.
	  this.activityRef = wrappedActivity;
        int w = AppContextHolder.screenWidthPx;
        if (w > 0) {
            this.scale = w / 960.0f;
            this.mainHandler = new Handler(Looper.getMainLooper());
            return;
        }
        throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
    }
}
