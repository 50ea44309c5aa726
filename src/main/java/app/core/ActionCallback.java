/*
 * Bundles five unrelated one-argument callbacks into one ValueTransform, picked by kind, with
 * first and second as captured values and the invoke argument as the call's input. Kind 0 asks an
 * UpSpaceActivity for more saved items. Kind 1 hands an Integer to a waiting thread through a
 * MutableInt and a CountDownLatch. Kind 2 writes metric samples as JSON, and kind 3 routes a click
 * on a detail-page action. Any other kind saves four WebDAV text fields from a ScanTask and then
 * closes its overlay. Every branch returns MediaHelper.UNIT, and any throwable, checked or not,
 * leaves invoke unchanged through sneakyThrow.
 */
package app.core;

import android.text.Editable;
import android.util.JsonWriter;
import android.view.View;
import android.widget.EditText;

import com.elvetix.bt.UpSpaceActivity;
import com.elvetix.bt.VideoDetailActivity;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public final class ActionCallback implements ValueTransform {
    public final Object first;
    public final Object second;
    /**
     * Selects the branch in invoke; first, second and the argument must have the types that branch
     * casts to, and a mismatch fails with ClassCastException only when invoke runs.
     */
    public final int kind;

    public ActionCallback(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object p0) {
        try {
            switch (kind) {
                case 0:
                    UpSpaceActivity upSpaceActivity = (UpSpaceActivity) first;
                    SavedItem item = (SavedItem) second;
                    ValueTransform onDone = (ValueTransform) p0;
                    int i = UpSpaceActivity.defaultFlag;
                    UtilsKt.checkParameterIsNotNull("onDone", onDone);
                    // More items are requested only while the activity still shows saved videos
                    // for this same folder and says more remain; otherwise onDone gets false at
                    // once, so the caller is answered either way.
                    if (upSpaceActivity.listMode == ListMode.SAVED_VIDEOS && UtilsKt.areEqual(upSpaceActivity.currentSavedFolder, item) && upSpaceActivity.savedItemsHasMore) {
                        upSpaceActivity.loadSavedItems(false, onDone);
                    } else {
                        onDone.invoke(Boolean.FALSE);
                    }
                    return MediaHelper.UNIT;
                case 1:
                    MutableInt box = (MutableInt) first;
                    CountDownLatch latch = (CountDownLatch) second;
                    // The value is stored before countDown, so a thread returning from await on
                    // the latch reads it in box.value; a null argument fails on unboxing, and the
                    // latch is then never counted down.
                    box.value = (Integer) p0;
                    latch.countDown();
                    return MediaHelper.UNIT;
                case 2:
                    String id = (String) first;
                    List samples = (List) second;
                    JsonWriter writer = (JsonWriter) p0;
                    UtilsKt.checkParameterIsNotNull("json", writer);
                    // Output shape is
                    // {"schema":1,"id":id,"samples":[{"t":..,"c":..,"m":..,"r":..,"u":..},...]},
                    // with one object per sample in list order.
                    writer.beginObject();
                    writer.name("schema").value(1L);
                    writer.name("id").value(id);
                    writer.name("samples").beginArray();
                    for (MetricSample s : (List<MetricSample>) samples) {
                        JSONObject o = new JSONObject();
                        o.put("t", s.timeMs);
                        o.put("c", s.cpuPercent);
                        o.put("m", s.memoryKb);
                        o.put("r", s.rxKbps);
                        o.put("u", s.txKbps);
                        ViewUtils.writeJsonObject(writer, o);
                    }
                    writer.endArray();
                    writer.endObject();
                    return MediaHelper.UNIT;
                case 3:
                    VideoDetailActivity detailActivity = (VideoDetailActivity) first;
                    String key = (String) second;
                    View clicked = (View) p0;
                    int number = VideoDetailActivity.DEFAULT_POSITION;
                    UtilsKt.checkParameterIsNotNull("it", clicked);
                    // Section and focus index are set before refreshSectionStyles, so the restyle
                    // already sees this key as focused; indexOf yields -1 when key is not in
                    // actionKeys.
                    detailActivity.currentSection = DetailSection.ACTIONS;
                    detailActivity.actionFocusIndex = detailActivity.actionKeys.indexOf(key);
                    detailActivity.refreshSectionStyles();
                    detailActivity.onActionClicked(key);
                    return MediaHelper.UNIT;
                default:
                    ScanTask task = (ScanTask) first;
                    OverlayDismisser dismisser = (OverlayDismisser) second;
                    UtilsKt.checkParameterIsNotNull("it", (View) p0);
                    AppPrefs sp = AppPrefs.INSTANCE;
                    // The four inputs are read in order, with each pref written before the next
                    // input is checked, so an unset field throws through throwUninitialized after
                    // the earlier prefs are already saved.
                    EditText editText = task.urlInput;
                    if (editText == null) {
                        UtilsKt.throwUninitialized("urlInput");
                        throw null;
                    }
                    Editable text = editText.getText();
                    // Every field but the password is trimmed; the password is stored exactly as
                    // typed, and a null Editable is stored as an empty string.
                    String url = text != null ? StringUtils2.trim(text.toString()).toString() : null;
                    AppPrefs.putStringPref("webdav_url", url == null ? "" : url);
                    EditText editText2 = task.userInput;
                    if (editText2 == null) {
                        UtilsKt.throwUninitialized("userInput");
                        throw null;
                    }
                    Editable text2 = editText2.getText();
                    String user = text2 != null ? StringUtils2.trim(text2.toString()).toString() : null;
                    AppPrefs.putStringPref("webdav_user", user == null ? "" : user);
                    EditText editText3 = task.passInput;
                    if (editText3 == null) {
                        UtilsKt.throwUninitialized("passInput");
                        throw null;
                    }
                    Editable text3 = editText3.getText();
                    String pass = text3 != null ? text3.toString() : null;
                    AppPrefs.putStringPref("webdav_pass", pass == null ? "" : pass);
                    EditText editText4 = task.playInput;
                    if (editText4 == null) {
                        UtilsKt.throwUninitialized("playInput");
                        throw null;
                    }
                    Editable text4 = editText4.getText();
                    String playUrl = text4 != null ? StringUtils2.trim(text4.toString()).toString() : null;
                    AppPrefs.putStringPref("webdav_play_url", playUrl == null ? "" : playUrl);
                    LinkedHashSet linkedHashSet = OverlayDismisser.pendingSessions;
                    // The overlay is dismissed and task.action runs only after all four prefs are
                    // written.
                    dismisser.dismiss(true);
                    task.action.invoke();
                    return MediaHelper.UNIT;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from JsonWriter and JSONObject without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
