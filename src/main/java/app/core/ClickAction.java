/*
 * Performs a click on a wrapped TextView when invoked, and returns MediaHelper.UNIT. Both branches
 * of kind reach the same performClick call, so kind 0 and every other value click the view the
 * same way.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.VideoDetailActivity;

import java.lang.ref.WeakReference;

public final class ClickAction implements ItemSource {

   public final int kind;
   public final TextView view;

   public ClickAction(int kind, TextView view) {
      this.kind = kind;
      this.view = view;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      View view = this.view;
      switch (kind) {
         case 0: {
            WeakReference reference = NativePlayerActivity.instanceRef;
            view.performClick();
            break;
         }
         default: {
            int position = VideoDetailActivity.DEFAULT_POSITION;
            view.performClick();
            break;
         }
      }
      return MediaHelper.UNIT;
   }
}
