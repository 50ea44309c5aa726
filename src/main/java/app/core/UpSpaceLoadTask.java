/*
 * Decides whether the uploader-space screen may load more videos, and reports the decision through
 * the onDone callback it receives. Outside the videos list mode the answer is always false. A
 * filtered list in locate mode that can still load older items delegates to the activity's locate
 * loader. A filtered list otherwise gets false. An unfiltered list starts a background load only
 * when the elementType flag is clear and the transform flag is set. The two Flag objects and the
 * counter are shared with the started loader, so their state is seen by both.
 */
package app.core;

import com.elvetix.bt.UpSpaceActivity;

import java.util.ArrayList;

public final class UpSpaceLoadTask implements ValueTransform {
    public final UpSpaceActivity valueTransform;
    public final boolean filtered;
    public final Flag elementType;
    public final Flag transform;
    public final MutableInt next;
    public final String unfilteredIterator;
    public final ArrayList speedTest;

    public UpSpaceLoadTask(UpSpaceActivity upSpaceActivity, boolean z, Flag flag, Flag flag2, MutableInt mutableInt, String str, ArrayList arrayList) {
        this.valueTransform = upSpaceActivity;
        this.filtered = z;
        this.elementType = flag;
        this.transform = flag2;
        this.next = mutableInt;
        this.unfilteredIterator = str;
        this.speedTest = arrayList;
    }

    @Override
    public final Object invoke(Object obj) {
        ValueTransform onDone = (ValueTransform) obj;
        int defaultFlag = UpSpaceActivity.defaultFlag;
        // A null onDone fails here, before any list mode is checked.
        UtilsKt.checkParameterIsNotNull("onDone", onDone);
        UpSpaceActivity upSpaceActivity = this.valueTransform;
        Flag flag;
        if (upSpaceActivity.listMode != ListMode.VIDEOS) {
            onDone.invoke(Boolean.FALSE);
        } else if (this.filtered && upSpaceActivity.locateMode && upSpaceActivity.canLoadOlder) {
            upSpaceActivity.loadLocateMore(false, onDone);
        } else {
            if (this.filtered) {
                onDone.invoke(Boolean.FALSE);
            } else {
                flag = this.elementType;
                // While this flag is set, further requests are refused, so two loads cannot be
                // started from here at once.
                if (flag.value) {
                    onDone.invoke(Boolean.FALSE);
                } else {
                    Flag flag2 = this.transform;
                    if (!flag2.value) {
                        onDone.invoke(Boolean.FALSE);
                    } else {
                        // The flag is raised before the thread starts so that a call arriving
                        // meanwhile already sees it set and returns false.
                        flag.value = true;
                        // Loads the videos off the main thread; the loader reports back through onDone.
                        new Thread(new UpSpaceVideosRunnable(upSpaceActivity, this.next, this.unfilteredIterator, flag, onDone, this.speedTest, flag2)).start();
                    }
                }
            }
        }
        // The return value carries no result; callers learn the outcome only from onDone.
        return MediaHelper.UNIT;
    }
}
