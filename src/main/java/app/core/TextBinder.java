/*
 * Binds callback results into a shared ValueHolder. Kind 0 stores a String and kinds 1 to 6 store
 * a TextView. Any other kind uses its View argument only for a null check and invokes the
 * ItemSource held in value. Each argument goes through UtilsKt.checkParameterIsNotNull before use,
 * and every call returns MediaHelper.UNIT.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;

public final class TextBinder implements ValueTransform {
   public final int field;
   public final ValueHolder entry;

   public TextBinder(ValueHolder entry, int i) {
      this.field = i;
      this.entry = entry;
   }

   @Override
   public final Object invoke(Object arg) {
      int field = this.field;
      ValueHolder entry = this.entry;
      switch(field) {
         case 0: {
            String savedRel = (String)arg;
            WeakReference reference = NativePlayerActivity.instanceRef;
            UtilsKt.checkParameterIsNotNull("savedRel", savedRel);
            // Overwrites whatever the holder held, including an ItemSource that a later
            // default-kind call would need.
            entry.value = savedRel;
            break;
         }
         case 1: {
            TextView view = (TextView)arg;
            UtilsKt.checkParameterIsNotNull("it", view);
            entry.value = view;
            break;
         }
         case 2: {
            TextView view = (TextView)arg;
            UtilsKt.checkParameterIsNotNull("it", view);
            entry.value = view;
            break;
         }
         case 3: {
            TextView view = (TextView)arg;
            UtilsKt.checkParameterIsNotNull("it", view);
            entry.value = view;
            break;
         }
         case 4: {
            TextView view = (TextView)arg;
            UtilsKt.checkParameterIsNotNull("it", view);
            entry.value = view;
            break;
         }
         case 5: {
            TextView view = (TextView)arg;
            UtilsKt.checkParameterIsNotNull("it", view);
            entry.value = view;
            break;
         }
         case 6: {
            TextView view = (TextView)arg;
            UtilsKt.checkParameterIsNotNull("it", view);
            entry.value = view;
            break;
         }
         default:
            UtilsKt.checkParameterIsNotNull("it", (View)arg);
            ((ItemSource)entry.value).invoke();
            break;
      }

      return MediaHelper.UNIT;
   }
}
