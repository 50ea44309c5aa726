/*
 * Loads emergency notices from cached JSON in shared preferences and keeps those that are enabled,
 * inside their time window and not dismissed. It then shows the remaining notices as overlay
 * cards, starting from the first. All state is static: loadCache must run first to set prefs and
 * notices, and activity must be assigned before showEmergencyNotice does anything. showNotice
 * builds the card for one index; past the last index it hands focus back to the view that held it
 * before the cards opened.
 */
package app.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class EmergencyNoticeDialog {
   public static final ExecutorService executor = Executors.newSingleThreadExecutor();
   /**
    * Starts as the empty list and is replaced only when cached JSON parses; readers iterate it as
    * a list of notices.
    */
   public static Object notices = EmptyList.INSTANCE;
   /**
    * View that had focus before the first card opened, restored when showNotice is called with an
    * index past the end.
    */
   public static View focusedView;
   public static Activity activity;
   public static final List<String> noticeUrls = UtilsKt.listOf("https://config.example/configs/emergency-notice.json");
   public static final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Root of the overlay currently shown; showEmergencyNotice does nothing while it is still
    * attached.
    */
   public static KeyFrameLayout dialog;
   public static SharedPreferences prefs;

   /**
    * Dismissed ids are stored as a JSON array of strings. Returns the empty set when prefs is not
    * yet set, the key is absent or the text does not parse, so a corrupt value lets every notice
    * show again instead of failing. Duplicate ids collapse in the set.
    */
   public static Set getDismissedIds() {
      SharedPreferences preferences = prefs;
      if (preferences != null) {
         String json = preferences.getString("emergency_notice_dismissed_ids", null);
         if (json != null) {
            try {
               JSONArray array = new JSONArray(json);
               IntRange2 indices = UtilsKt.until(0, array.length());
               ArrayList ids = new ArrayList<>(CollectionUtils.sizeOrDefault(indices, 10));
               Iterator iterator = indices.iterator();
               while (((IntIterator)iterator).hasNext()) {
                  ids.add(array.getString(((IntIterator)iterator).nextInt()));
               }

               return ListUtils.toSet(ids);
            } catch (Exception e) {
            }
         }
      }

      return EmptySet.INSTANCE;
   }

   /**
    * Besides loading the cache, this stores the preferences that getDismissedIds reads, so it must
    * come first. An empty or unparsable cache keeps the previous notices.
    */
   public static void loadCache(SharedPreferences preferences) {
      prefs = preferences;
      String json = preferences.getString("emergency_notice_cached_json", null);
      if (json != null && json.length() != 0) {
         try {
            notices = parseNotices(new JSONObject(json));
         } catch (Exception e) {
         }
      }
   }

   /**
    * A missing array yields the empty list, and entries that are not objects are skipped. Missing
    * fields fall back to false or the empty string, so a notice with no enabled flag is parsed but
    * later filtered out.
    */
   public static List<EmergencyNotice> parseNotices(JSONObject root) {
      JSONArray array = root.optJSONArray("notices");
      if (array == null) {
         return EmptyList.INSTANCE;
      }

      IntRange2 indices = UtilsKt.until(0, array.length());
      ArrayList list = new ArrayList<>();
      Iterator iterator = indices.iterator();
      while (((IntIterator)iterator).hasNext()) {
         JSONObject item = array.optJSONObject(((IntIterator)iterator).nextInt());
         EmergencyNotice notice;
         if (item == null) {
            notice = null;
         } else {
            boolean enabled = item.optBoolean("enabled", false);
            String id = item.optString("id", "");
            String title = item.optString("title", "");
            String message = item.optString("message", "");
            String startText = item.optString("start_at", "");
            Date startAt = BiliUtil.parseDate(startText);
            String endText = item.optString("end_at", "");
            Date endAt = BiliUtil.parseDate(endText);
            notice = new EmergencyNotice(enabled, id, title, message, startAt, endAt);
         }

         if (notice != null) {
            list.add(notice);
         }
      }

      return list;
   }

   /**
    * An index past the end ends the chain. Focus goes back to the saved view only if it is still
    * attached to a window, and the saved reference is cleared either way.
    */
   public static void showNotice(Activity activity, ArrayList validNotices, int index) {
      if (index >= validNotices.size()) {
         View previous = focusedView;
         if (previous != null) {
            if (!previous.isAttachedToWindow()) {
               previous = null;
            }

            if (previous != null) {
               previous.requestFocus();
            }
         }

         focusedView = null;
         return;
      }

      EmergencyNotice notice = (EmergencyNotice)validNotices.get(index);
      int screenWidth = AppContextHolder.screenWidthPx;
      // A width of zero or less means the screen adapter was never initialised, so the method
      // fails fast instead of drawing a zero-sized card.
      if (screenWidth <= 0) {
         throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
      }

      // Sizes are scaled against a 960-unit reference width.
      float scale = screenWidth / 960.0F;
      LinearLayout layout = new LinearLayout(activity);
      layout.setOrientation(1);
      layout.setClickable(true);
      layout.setFocusable(false); // for taps only: clickable made it focusable, a dead end for the remote's keys
      GradientDrawable background = new GradientDrawable();
      DrawableUtils.setRoundedFill(background, AppPrefs.isLightTheme() ? -1 : -14737633, scale, 12.0F);
      layout.setBackground(background);
      // With a 1920-pixel screen width, scale is 2.0, giving 48 pixels of padding and a
      // 640-pixel-wide card.
      int padding = (int)(24 * scale);
      layout.setPadding(padding, padding, padding, padding);
      TextView titleView = new TextView(activity);
      titleView.setText(notice.title);
      titleView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
      ViewUtils.setTextSize((float)(AppPrefs.appFontScale() * 20.0), titleView);
      titleView.setTypeface(Typeface.DEFAULT_BOLD);
      titleView.setPadding(0, 0, 0, (int)(12 * scale));
      layout.addView(titleView);
      TextView messageView = new TextView(activity);
      messageView.setText(notice.message);
      messageView.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
      ViewUtils.setTextSize((float)(AppPrefs.appFontScale() * 18.0), messageView);
      messageView.setPadding(0, 0, 0, (int)(20 * scale));
      layout.addView(messageView);
      // The holder is handed to the button listeners now and filled with the overlay further down,
      // because the overlay can only be created after the card it shows.
      ValueHolder holder = new ValueHolder();
      TextView gotItButton = new TextView(activity);
      gotItButton.setText(activity.getString(R.string.common_got_it));
      ViewUtils.setTextSize((float)UiHelper.setTextColorAndGetScaledSize(gotItButton, AppPrefs.isLightTheme() ? -570425344 : -167772161, 18.0), gotItButton);
      gotItButton.setGravity(Gravity.CENTER);
      int buttonPadding = (int)(10 * scale);
      gotItButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
      TextViews.trapFocus(gotItButton);
      GradientDrawable buttonBackground = new GradientDrawable();
      DrawableUtils.setScaledCorners(scale, 8.0F, buttonBackground, 0);
      gotItButton.setBackground(buttonBackground);
      gotItButton.setOnFocusChangeListener(new ViewFocusListener(1, gotItButton));
      gotItButton.setOnClickListener(new HolderClickListener(holder, 0));
      gotItButton.setOnKeyListener(new HolderKeyListener(holder, 0));
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
      params.gravity = 8388613;
      layout.addView(gotItButton, params);
      OverlayDismisser overlay = MediaHelper2.showOverlay(activity, layout, new FrameLayout.LayoutParams((int)(320 * scale), -2, 17), 0.0F, false, null,
              new UiUpdateTask(notice, holder, activity, validNotices, index, 1), null, 296);
      holder.value = overlay;
      KeyFrameLayout target = overlay.target;
      // Recording the overlay root here is what lets showEmergencyNotice detect a card that is
      // already open.
      dialog = target;
      if (target != null) {
         // Focus is requested in a posted task, after the overlay's views are attached, so that it
         // lands on the button.
         target.post(new FocusRunnable3(2, gotItButton));
      }
   }

   /**
    * Does nothing while a card is attached or no activity is set. When the host is the main native
    * activity, it also waits until the startup agreement has been accepted.
    */
   public static void showEmergencyNotice() {
      View current = dialog;
      if (current == null || !current.isAttachedToWindow()) {
         Activity host = activity;
         if (host != null) {
            if (host instanceof NativeMainActivity) {
               if (!AppPrefs.isStartupAgreementAccepted()) {
                  return;
               }
            }

            Set dismissed = getDismissedIds();
            Object all = notices;
            ArrayList valid = new ArrayList<>();
            Iterator iterator = ((Iterable)all).iterator();
            while (iterator.hasNext()) {
               EmergencyNotice notice = (EmergencyNotice)iterator.next();
               if (notice.enabled) {
                  // A null start or end leaves that side of the window open. A notice whose id was
                  // dismissed is dropped even while it is still in its window.
                  Date now = new Date();
                  Date startAt = notice.startAt;
                  if (startAt != null && now.before(startAt)) {
                     continue;
                  }

                  Date endAt = notice.endAt;
                  if (endAt != null && now.after(endAt) || dismissed.contains(notice.id)) {
                     continue;
                  }

                  valid.add(notice);
               }
            }

            if (!valid.isEmpty()) {
               // The focused view is saved before any card opens, so showNotice can restore it
               // after the last one.
               focusedView = host.getWindow().getDecorView().findFocus();
               showNotice(host, valid, 0);
            }
         }
      }
   }
}
