/*
 * Copies measured widths onto text views, so it has effect only once layout has run and getWidth
 * reports real sizes. The title gets the first image's width, the subtitle gets what the container
 * has left after that image and a 36dp gap, and the trailer text gets the trailer container's
 * width. Any measurement still at zero leaves the matching view's width as it was.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

// Once laid out, sizes the text views to the width of the first item's view and of the trailer container.
public final class AlignWidthRunnable implements Runnable {
   public final ArrayList widthViews;
   public final TextView titleView;
   public final float density;
   public final LinearLayout container;
   public final TextView subtitleView;
   public final LinearLayout trailerContainer;
   public final TextView trailerView;

   public AlignWidthRunnable(ArrayList widthViews, TextView titleView, float density, LinearLayout container, TextView subtitleView, LinearLayout trailerContainer, TextView trailerView) {
      this.widthViews = widthViews;
      this.titleView = titleView;
      this.density = density;
      this.container = container;
      this.subtitleView = subtitleView;
      this.trailerContainer = trailerContainer;
      this.trailerView = trailerView;
   }

   @Override
   public void run() {
      // Only the first entry is used. An empty list, or an entry with no view or zero width, skips
      // the title and subtitle but still sizes the trailer.
      ItemEntry entry = (ItemEntry) CollectionUtils.firstOrNullList(this.widthViews);
      View firstPic = entry != null ? entry.view : null;
      if (firstPic != null) {
         if (firstPic.getWidth() > 0) {
            int photoWidth = firstPic.getWidth();
            ViewGroup.LayoutParams infoLp = this.titleView.getLayoutParams();
            infoLp.width = photoWidth;
            this.titleView.setLayoutParams(infoLp);
            int spacer = (int) (36 * this.density);
            // Example: container 1000px, image 400px and density 2 give 1000 - 400 - 72 = 528px
            // for the subtitle.
            int trailerWidth = this.container.getWidth() - photoWidth - spacer;
            // A negative remainder is clamped to 0, and the subtitle update is then skipped rather
            // than setting width 0.
            if (trailerWidth < 0) {
               trailerWidth = 0;
            }

            if (trailerWidth > 0) {
               ViewGroup.LayoutParams videoLp = this.subtitleView.getLayoutParams();
               videoLp.width = trailerWidth;
               this.subtitleView.setLayoutParams(videoLp);
            }
         }
      }

      if (this.trailerContainer.getWidth() > 0) {
         ViewGroup.LayoutParams trailerSlotLp = this.trailerView.getLayoutParams();
         trailerSlotLp.width = this.trailerContainer.getWidth();
         this.trailerView.setLayoutParams(trailerSlotLp);
      }
   }
}
