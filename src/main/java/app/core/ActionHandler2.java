/*
 * Turns three-argument callbacks into activity actions, picking the behaviour from kind and
 * casting receiver to the matching type. Kind 0 opens the uploader space screen from a live
 * player. Kind 1 sends a touch on the live player to a configured shortcut. Any other kind starts
 * a background task for a favorites grid. Each branch returns MediaHelper.UNIT.
 */
package app.core;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.UpSpaceActivity;

import java.io.Serializable;

public final class ActionHandler2 implements TripleFunction {
    /**
     * Selects the branch in apply, so it must match receiver's runtime type; each branch casts
     * receiver without checking it.
     */
    public final int kind;
    public final KeyEvent.Callback receiver;

    public ActionHandler2(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.receiver = callback;
    }

    @Override
    public final Object apply(Object obj, Object obj2, Serializable serializable) {
        int kind = this.kind;
        KeyEvent.Callback callback = this.receiver;
        switch (kind) {
            case 0:
                LivePlayerActivity liveActivity = (LivePlayerActivity) callback;
                // Arguments are unboxed by position (a Long id, then name and face strings), so a
                // different type fails with ClassCastException.
                long mid = ((Long) obj).longValue();
                String name = (String) obj2;
                String face = (String) serializable;
                int i = LivePlayerActivity.DEFAULT_MODE;
                UtilsKt.checkParameterIsNotNull("name", name);
                UtilsKt.checkParameterIsNotNull("face", face);
                // The id, name and face go to UpSpaceActivity as extras under fixed string keys.
                Intent intent = new Intent(liveActivity, UpSpaceActivity.class);
                intent.putExtra("up_mid", mid);
                intent.putExtra("up_name", name);
                intent.putExtra("up_face", face);
                liveActivity.startActivity(intent);
                return MediaHelper.UNIT;
            case 1:
                LivePlayerActivity livePlayerActivity = (LivePlayerActivity) callback;
                // Kind 1 expects an Integer action code and a Float x coordinate, compared later
                // against the decor view width.
                int action = ((Integer) obj).intValue();
                float touchX = ((Float) obj2).floatValue();
                ((Float) serializable).getClass();
                CommentPanel commentPanel = livePlayerActivity.sidePanel;
                // While the side panel has a mode, touches never reach shortcuts; an action of 0
                // resets the panel instead, and other actions do nothing.
                if (commentPanel == null || !commentPanel.hasMode()) {
                    View view = livePlayerActivity.loadingSpinner;
                    // Visibility 0 is View.VISIBLE, so a showing loading spinner or danmaku input
                    // panel swallows the touch.
                    if (view == null || view.getVisibility() != 0) {
                        View view2 = ((DanmakuInputPanel) livePlayerActivity.danmakuInputLazy.getValue()).root;
                        if (view2 == null || view2.getVisibility() != 0) {
                            View decorView = livePlayerActivity.getWindow().getDecorView();
                            UtilsKt.checkNotNullParam("getDecorView(...)", decorView);
                            // Example: width 1080 gives cut points 360 and 720, so touchX 500
                            // gives zone 2 and 800 gives zone 3; a decor view with zero width or
                            // height gives zone 0.
                            int width = decorView.getWidth();
                            int height = decorView.getHeight();
                            // Screen zone of the touch: 0 unknown, 1 left, 2 middle, 3 right third
                            int i2 = (width <= 0 || height <= 0) ? 0 : touchX < ((float) width) / 3.0f ? 1 : touchX >= (((float) width) / 3.0f) * 2.0f ? 3 : 2;
                            AppPrefs appPrefs = AppPrefs.INSTANCE;
                            livePlayerActivity.performShortcutAction(AppPrefs.touchAction(i2, action));
                        }
                    }
                } else if (action == 0) {
                    CommentPanel commentPanel2 = livePlayerActivity.sidePanel;
                    if (commentPanel2 != null) {
                        commentPanel2.reset();
                    }
                }
                return MediaHelper.UNIT;
            default:
                // Any other kind expects a FavoritesGridView and a name, an intro string and an
                // int; the work runs on a new thread, so apply returns at once.
                FavoritesGridView favoritesGridView = (FavoritesGridView) callback;
                String view3 = (String) obj;
                String resultCode = (String) obj2;
                int resultData = ((Integer) serializable).intValue();
                UtilsKt.checkParameterIsNotNull("name", view3);
                UtilsKt.checkParameterIsNotNull("intro", resultCode);
                new Thread(new TaskRunnable5(view3, resultCode, resultData, favoritesGridView)).start();
                return MediaHelper.UNIT;
        }
    }
}
