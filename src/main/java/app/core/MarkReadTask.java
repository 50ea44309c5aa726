/*
 * Key-binding task with two kinds, chosen by constructor argument order. Kind 0 runs the supplier,
 * then passes the item's keyCode to the ValueTransform held in holder.value. Kind 1 removes the
 * item's binding, picked by keyCode and longPress, from the stored custom bindings, saves the map,
 * clears the custom key name when no plain or secondary binding is left for that id, then runs the
 * supplier and passes -1 to the transform. Both return MediaHelper.UNIT.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MarkReadTask implements ItemSource {
   public final int kind;
   public final SettingsValueSupplier supplier;
   public final ValueHolder holder;
   public final ItemInfo item;

   public MarkReadTask(final ItemInfo item, final SettingsValueSupplier supplier, final ValueHolder holder) {
      this.kind = 1;
      this.item = item;
      this.supplier = supplier;
      this.holder = holder;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            this.supplier.invoke();
            ((ValueTransform) this.holder.value).invoke(Integer.valueOf(this.item.keyCode));
            break;
         default:
            AppPrefs instance = AppPrefs.INSTANCE;
            int id = this.item.keyCode;
            boolean secondary = this.item.longPress;
            String key = AppPrefs.customKeyBindingsKey;
            Map stored = AppPrefs.getIntMap(key);
            // Removal happens on this LinkedHashMap copy, which keeps the stored order; the result
            // is written back with saveIntMap.
            LinkedHashMap updated = new LinkedHashMap(stored);
            updated.remove(AppPrefs.keyBindingKey(id, secondary));
            AppPrefs.saveIntMap(key, updated);
            // The plain binding is keyed by the id's decimal string, so id 24 checks "24"; the
            // secondary one is keyed by keyBindingKey(id, true).
            boolean hasPlain = updated.containsKey(String.valueOf(id));
            boolean hasSecondary = updated.containsKey(AppPrefs.keyBindingKey(id, true));
            // Clear the entry once no key for this id is left
            if (!hasPlain && !hasSecondary) {
               AppPrefs.setCustomKeyName(null, id);
            }
            this.supplier.invoke();
            ((ValueTransform) this.holder.value).invoke(Integer.valueOf(-1));
            break;
      }
      return MediaHelper.UNIT;
   }

   public MarkReadTask(final SettingsValueSupplier supplier, final ValueHolder holder, final ItemInfo item) {
      this.kind = 0;
      this.supplier = supplier;
      this.holder = holder;
      this.item = item;
   }
}
