/*
 * Fills the player's comment panel with a single-choice list for one remote or key setting, picked
 * by index. All eight cases do the same work with different inputs: a title string, a key prefix,
 * the preference read to find the current choice, and the constant passed to PlayerSettingAction.
 * The entries list supplies one String label per option, and an option's position in that list is
 * the value compared against the setting. Nothing is built when the activity has no comment panel,
 * and invoke returns MediaHelper.UNIT in every case.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;

// Builds playback option panels.
public final class OptionsBuilder implements ItemSource {
   /**
    * Chooses the panel: 0 long press, 1 d-pad up, 2 long press up, 3 d-pad left, 4 d-pad right, 5
    * d-pad down, 6 long press down, and any other value the menu key.
    */
   public final int index;
   public final NativePlayerActivity activity;
   /**
    * Option labels in display order; every element must be a String, or the cast in invoke fails.
    */
   public final ArrayList entries;

   /**
    * Keeps a reference to the given list, so changes made to it before invoke runs change the
    * labels shown.
    */
   public OptionsBuilder(NativePlayerActivity activity, ArrayList entries, int index) {
      this.index = index;
      this.activity = activity;
      this.entries = entries;
   }

   /**
    * Each call builds a fresh item list and hands it to CommentPanel.setItems$default together
    * with the panel title.
    */
   @Override
   public final Object invoke() {
      int index = this.index;
      ArrayList entries = this.entries;
      NativePlayerActivity activity = this.activity;
      switch(index) {
      case 0: {
         CommentPanel option = activity.commentPanel;
         // When the panel is absent, no string is loaded and no preference is read.
         if (option != null) {
            // The title is looked up on every call, so the current resources decide its text.
            String title = activity.getString(R.string.settings_playback_long_press);
            UtilsKt.checkNotNullExpressionValue("getString(...)", title);
            // Presized through CollectionUtils.sizeOrDefault; the capacity only avoids regrowth
            // and does not limit how many items are added.
            ArrayList items = new ArrayList(CollectionUtils.sizeOrDefault(entries, 10));
            int size = entries.size();
            int position = 0;
            int cursor = 0;
            while (cursor < size) {
               Object item = entries.get(cursor);
               cursor++;
               // position counts labels from 0 and becomes each item's setting value; it goes
               // negative only after int overflow, which the check below turns into an exception.
               int next = position + 1;
               if (position < 0) {
                  UtilsKt.throwIndexOverflow();
                  throw null;
               }

               String mode = (String)item;
               // Keys are the prefix plus the position, for example lp_0, lp_1 and lp_2 for three
               // labels; each panel has its own prefix, so keys differ between panels.
               String key = StringUtil.concatInt("lp_", position);
               AppPrefs prefs = AppPrefs.INSTANCE;
               // The long-press choice comes from AppPrefs.longPressAction(); only the item whose
               // position matches is marked selected, and none is marked if the stored value lies
               // outside 0 to size-1.
               boolean selected = position == AppPrefs.longPressAction();
               // The click handler carries the option's position, the activity, and the constant
               // 8, which no other panel uses.
               PlayerSettingAction onClick = new PlayerSettingAction(position, 8, activity);
               // Only the key, label, selection flag and click handler vary; the other arguments
               // are the same for every item in every panel.
               items.add(new CommentItem(key, mode, null, 0, selected, null, null, 0, 0, null, onClick, 4060));
               position = next;
            }

            // Hands the finished list and title to the panel; the two trailing arguments are the
            // same in all eight cases.
            CommentPanel.setItems$default(option, title, items, 0, null, 12);
         }

         return MediaHelper.UNIT;
      }
      case 1: {
         CommentPanel option = activity.commentPanel;
         if (option != null) {
            String title = activity.getString(R.string.player_dpad_up_action);
            UtilsKt.checkNotNullExpressionValue("getString(...)", title);
            ArrayList items = new ArrayList(CollectionUtils.sizeOrDefault(entries, 10));
            int size = entries.size();
            int position = 0;
            int cursor = 0;
            while (cursor < size) {
               Object item = entries.get(cursor);
               cursor++;
               int next = position + 1;
               if (position < 0) {
                  UtilsKt.throwIndexOverflow();
                  throw null;
               }

               String mode = (String)item;
               String key = StringUtil.concatInt("up_", position);
               AppPrefs prefs = AppPrefs.INSTANCE;
               // With no stored dpad_up_action the default 1 applies; for labels [A, B, C] that
               // marks B (key up_1) as selected and leaves A and C unselected.
               boolean selected = position == AppPrefs.getIntPref("dpad_up_action", 1);
               // Constant 5 ties clicks in this panel to its own setting.
               PlayerSettingAction onClick = new PlayerSettingAction(position, 5, activity);
               items.add(new CommentItem(key, mode, null, 0, selected, null, null, 0, 0, null, onClick, 4060));
               position = next;
            }

            CommentPanel.setItems$default(option, title, items, 0, null, 12);
         }

         return MediaHelper.UNIT;
      }
      case 2: {
         CommentPanel option = activity.commentPanel;
         if (option != null) {
            String title = activity.getString(R.string.settings_playback_long_press_up);
            UtilsKt.checkNotNullExpressionValue("getString(...)", title);
            ArrayList items = new ArrayList(CollectionUtils.sizeOrDefault(entries, 10));
            int size = entries.size();
            int position = 0;
            int cursor = 0;
            while (cursor < size) {
               Object item = entries.get(cursor);
               cursor++;
               int next = position + 1;
               if (position < 0) {
                  UtilsKt.throwIndexOverflow();
                  throw null;
               }

               String mode = (String)item;
               String key = StringUtil.concatInt("lpu_", position);
               AppPrefs prefs = AppPrefs.INSTANCE;
               // long_press_up_action defaults to 9, so with fewer than ten labels and no stored
               // value no item is selected.
               boolean selected = position == AppPrefs.getIntPref("long_press_up_action", 9);
               PlayerSettingAction onClick = new PlayerSettingAction(position, 12, activity);
               items.add(new CommentItem(key, mode, null, 0, selected, null, null, 0, 0, null, onClick, 4060));
               position = next;
            }

            CommentPanel.setItems$default(option, title, items, 0, null, 12);
         }

         return MediaHelper.UNIT;
      }
      case 3: {
         CommentPanel option = activity.commentPanel;
         if (option != null) {
            String title = activity.getString(R.string.player_dpad_left_action);
            UtilsKt.checkNotNullExpressionValue("getString(...)", title);
            ArrayList items = new ArrayList(CollectionUtils.sizeOrDefault(entries, 10));
            int size = entries.size();
            int position = 0;
            int cursor = 0;
            while (cursor < size) {
               Object item = entries.get(cursor);
               cursor++;
               int next = position + 1;
               if (position < 0) {
                  UtilsKt.throwIndexOverflow();
                  throw null;
               }

               String mode = (String)item;
               String key = StringUtil.concatInt("left_", position);
               AppPrefs prefs = AppPrefs.INSTANCE;
               // dpad_left_action defaults to 13, so the list needs at least 14 labels before the
               // default can show as selected.
               boolean selected = position == AppPrefs.getIntPref("dpad_left_action", 13);
               PlayerSettingAction onClick = new PlayerSettingAction(position, 11, activity);
               items.add(new CommentItem(key, mode, null, 0, selected, null, null, 0, 0, null, onClick, 4060));
               position = next;
            }

            CommentPanel.setItems$default(option, title, items, 0, null, 12);
         }

         return MediaHelper.UNIT;
      }
      case 4: {
         CommentPanel option = activity.commentPanel;
         if (option != null) {
            String title = activity.getString(R.string.player_dpad_right_action);
            UtilsKt.checkNotNullExpressionValue("getString(...)", title);
            ArrayList items = new ArrayList(CollectionUtils.sizeOrDefault(entries, 10));
            int size = entries.size();
            int position = 0;
            int cursor = 0;
            while (cursor < size) {
               Object item = entries.get(cursor);
               cursor++;
               int next = position + 1;
               if (position < 0) {
                  UtilsKt.throwIndexOverflow();
                  throw null;
               }

               String mode = (String)item;
               String key = StringUtil.concatInt("right_", position);
               AppPrefs prefs = AppPrefs.INSTANCE;
               // dpad_right_action defaults to 14; with 15 labels that default falls on the last
               // item.
               boolean selected = position == AppPrefs.getIntPref("dpad_right_action", 14);
               PlayerSettingAction onClick = new PlayerSettingAction(position, 6, activity);
               items.add(new CommentItem(key, mode, null, 0, selected, null, null, 0, 0, null, onClick, 4060));
               position = next;
            }

            CommentPanel.setItems$default(option, title, items, 0, null, 12);
         }

         return MediaHelper.UNIT;
      }
      case 5: {
         CommentPanel option = activity.commentPanel;
         if (option != null) {
            String title = activity.getString(R.string.player_dpad_down_action);
            UtilsKt.checkNotNullExpressionValue("getString(...)", title);
            ArrayList items = new ArrayList(CollectionUtils.sizeOrDefault(entries, 10));
            int size = entries.size();
            int position = 0;
            int cursor = 0;
            while (cursor < size) {
               Object item = entries.get(cursor);
               cursor++;
               int next = position + 1;
               if (position < 0) {
                  UtilsKt.throwIndexOverflow();
                  throw null;
               }

               String mode = (String)item;
               String key = StringUtil.concatInt("down_", position);
               AppPrefs prefs = AppPrefs.INSTANCE;
               // dpad_down_action defaults to 0, so with no stored value the first label is
               // selected.
               boolean selected = position == AppPrefs.getIntPref("dpad_down_action", 0);
               PlayerSettingAction onClick = new PlayerSettingAction(position, 2, activity);
               items.add(new CommentItem(key, mode, null, 0, selected, null, null, 0, 0, null, onClick, 4060));
               position = next;
            }

            CommentPanel.setItems$default(option, title, items, 0, null, 12);
         }

         return MediaHelper.UNIT;
      }
      case 6: {
         CommentPanel option = activity.commentPanel;
         if (option != null) {
            String title = activity.getString(R.string.settings_playback_long_press_down);
            UtilsKt.checkNotNullExpressionValue("getString(...)", title);
            ArrayList items = new ArrayList(CollectionUtils.sizeOrDefault(entries, 10));
            int size = entries.size();
            int position = 0;
            int cursor = 0;
            while (cursor < size) {
               Object item = entries.get(cursor);
               cursor++;
               int next = position + 1;
               if (position < 0) {
                  UtilsKt.throwIndexOverflow();
                  throw null;
               }

               String mode = (String)item;
               String key = StringUtil.concatInt("lpd_", position);
               AppPrefs prefs = AppPrefs.INSTANCE;
               // long_press_down_action shares the default 9 with the long-press-up panel but is
               // read under its own key.
               boolean selected = position == AppPrefs.getIntPref("long_press_down_action", 9);
               PlayerSettingAction onClick = new PlayerSettingAction(position, 9, activity);
               items.add(new CommentItem(key, mode, null, 0, selected, null, null, 0, 0, null, onClick, 4060));
               position = next;
            }

            CommentPanel.setItems$default(option, title, items, 0, null, 12);
         }

         return MediaHelper.UNIT;
      }
      // Any index outside 0 to 6, negative values included, lands here.
      default: {
         CommentPanel option = activity.commentPanel;
         if (option != null) {
            String title = activity.getString(R.string.settings_playback_menu_key);
            UtilsKt.checkNotNullExpressionValue("getString(...)", title);
            ArrayList items = new ArrayList(CollectionUtils.sizeOrDefault(entries, 10));
            int size = entries.size();
            int position = 0;
            int cursor = 0;
            while (cursor < size) {
               Object item = entries.get(cursor);
               cursor++;
               int next = position + 1;
               if (position < 0) {
                  UtilsKt.throwIndexOverflow();
                  throw null;
               }

               String mode = (String)item;
               String key = StringUtil.concatInt("pmk_", position);
               AppPrefs prefs = AppPrefs.INSTANCE;
               // The menu-key choice comes from AppPrefs.playerMenuKeyAction() rather than from a
               // named getIntPref call.
               boolean selected = position == AppPrefs.playerMenuKeyAction();
               PlayerSettingAction onClick = new PlayerSettingAction(position, 1, activity);
               items.add(new CommentItem(key, mode, null, 0, selected, null, null, 0, 0, null, onClick, 4060));
               position = next;
            }

            CommentPanel.setItems$default(option, title, items, 0, null, 12);
         }

         return MediaHelper.UNIT;
      }
      }
   }
}
