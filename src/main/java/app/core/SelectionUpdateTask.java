package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Refreshes the option rows for the entry at the shared selection index. Each row is enabled or
 * dimmed depending on whether that option exists and the entry's key is unlocked, and the row
 * whose position equals the entry's current value is marked selected. Row colours depend on focus,
 * selection and theme. updateSpeedBoostLabel runs last.
 */
public final class SelectionUpdateTask implements ItemSource {
   public final float alpha;
   public final Activity activity;
   public final int defaultColor;
   public final ArrayList items;
   public final MutableInt selectionState;
   public final ArrayList views;

   public SelectionUpdateTask(ArrayList items, MutableInt selectionState, ArrayList views, float alpha, int defaultColor, Activity activity) {
      this.items = items;
      this.selectionState = selectionState;
      this.views = views;
      this.alpha = alpha;
      this.defaultColor = defaultColor;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      KeyRowViews entry = (KeyRowViews)CollectionUtils.getOrNull(this.selectionState.value, this.items);
      // When no entry is found, the task returns without touching any row.
      if(entry == null) {
         return MediaHelper.UNIT;
      } else {
         ItemInfo info = entry.info;
         String key = info.key;
         int activeValue = ((Number)info.valueGetter.invoke()).intValue();
         boolean keyLocked;
         // An empty key never counts as locked. A locked key disables every row.
         if(key.length() > 0 && AppPrefs.isKeyLocked(key)) {
            keyLocked = true;
         } else {
            keyLocked = false;
         }

         Iterator iterator = this.views.iterator();
         int index = 0;

         while(iterator.hasNext()) {
            int nextIndex = index + 1;
            ActionRow row = (ActionRow)iterator.next();
            boolean unlocked;
            // A row's position is also its option value. Row i is usable only if hasOption(i) is
            // true, and selected only when activeValue equals i; for example, activeValue 2
            // selects the third row.
            if(!keyLocked && info.hasOption(index)) {
               unlocked = true;
            } else {
               unlocked = false;
            }

            int selected;
            if(unlocked && activeValue == index) {
               selected = 1;
            } else {
               selected = 0;
            }

            View container = row.container;
            // Disabled rows drop to 40% opacity and lose focusability and clickability.
            container.setAlpha(unlocked ? 1.0F : 0.4F);
            if(unlocked) {
               ViewUtils.enableFocus(container);
               container.setClickable(true);
            } else {
               container.setFocusable(false);
               container.setFocusableInTouchMode(false);
               container.setClickable(false);
            }

            MediaUtils.setCircleBackground(row.radio, this.alpha, this.defaultColor, selected != 0, container.hasFocus());
            TextView label = row.label;
            int textColor = this.defaultColor;
            // A focused usable row gets the fixed colour first. Otherwise a selected row keeps
            // defaultColor, and any other row gets a colour that depends on the theme.
            if(unlocked && container.hasFocus()) {
               textColor = -167772161;
            } else if(selected == 0) {
               if(AppPrefs.isLightTheme()) {
                  textColor = -1728053248;
               } else {
                  textColor = -905969665;
               }
            }

            label.setTextColor(textColor);
            index = nextIndex;
         }

         MediaUtils.updateSpeedBoostLabel(this.views, this.items, this.selectionState, this.defaultColor, this.activity);
         return MediaHelper.UNIT;
      }
   }
}
