/*
 * Callback whose variant picks one of three actions, each reading context, data and type as
 * different types. Variant 0 handles a pick in the player's quality popup: the argument indexes a
 * VideoQuality list, the quality is switched only when its qn differs from data, and the popup is
 * then dismissed. Variant 1 focuses a tag in the detail page's labels section, and other variants
 * open a description link; both first move the page's focus to data.
 */
package app.core;

import android.view.View;
import android.widget.PopupWindow;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.VideoDetailActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public final class PlayerActionHandler implements ValueTransform {

    public final int variant;
    public final Object context;
    public final int data;
    public final Object type;

    /**
     * The argument order differs from the field order: obj is context, i is data, obj2 is type and
     * i2 is the variant.
     */
    public PlayerActionHandler(Object obj, int i, Object obj2, int i2) {
        this.variant = i2;
        this.context = obj;
        this.data = i;
        this.type = obj2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                List list = (List) this.context;
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.type;
                // The argument is a boxed Integer index, and an index outside the list throws from
                // list.get.
                int intValue = ((Integer) obj).intValue();
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                int id = ((VideoQuality) list.get(intValue)).qn;
                // Picking the active quality, for example qn 80 with data 80, skips the switch but
                // still dismisses the popup.
                if (id != this.data) {
                    nativePlayerActivity.switchQuality(id, null);
                }
                PopupWindow popupWindow = nativePlayerActivity.qualityPopup;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                return MediaHelper.UNIT;
            case 1:
                VideoDetailActivity videoDetailActivity = (VideoDetailActivity) this.context;
                VideoTag tag = (VideoTag) this.type;
                View view = (View) obj;
                int i = VideoDetailActivity.DEFAULT_POSITION;
                UtilsKt.checkParameterIsNotNull("it", view);
                videoDetailActivity.currentSection = DetailSection.LABELS;
                videoDetailActivity.descFocusIndex = this.data;
                videoDetailActivity.refreshSectionStyles();
                videoDetailActivity.showSourceItem(tag);
                return MediaHelper.UNIT;
            // Any other variant is a description link. The page's openLink falls back to the link
            // menu when the app cannot open it.
            default:
                VideoDetailActivity videoDetailActivity2 = (VideoDetailActivity) this.context;
                String str = (String) this.type;
                View view2 = (View) obj;
                int i2 = VideoDetailActivity.DEFAULT_POSITION;
                UtilsKt.checkParameterIsNotNull("it", view2);
                videoDetailActivity2.currentSection = DetailSection.DESCRIPTION;
                videoDetailActivity2.descriptionIndex = this.data;
                videoDetailActivity2.refreshSectionStyles();
                videoDetailActivity2.openLink(str);
                return MediaHelper.UNIT;
        }
    }
}
