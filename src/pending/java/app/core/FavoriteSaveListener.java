/*
 * Saves the current video to local favorites when clicked. The note is the trimmed editor text and
 * the video entry comes from videoInfo. The node ties together aid, the activity's current cid,
 * the note, folderTag and the chosen folder name. After LocalFavorites.addFavorite it shows a
 * short toast and closes the favorite editor. Apart from the editor text, the cid and the folder,
 * every value is fixed at construction.
 */
package app.core;

import android.content.SharedPreferences;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

public final class FavoriteSaveListener implements View.OnClickListener {
    public final EditText editText;
    public final String bvid;
    public final VideoInfo videoInfo;
    public final long aid;
    public final NativePlayerActivity activity;
    public final String folderTag;
    public final ValueHolder folder;

    public FavoriteSaveListener(EditText editText, String bvid, VideoInfo videoInfo,
            long aid, NativePlayerActivity activity, String folderTag, ValueHolder folder) {
        this.editText = editText;
        this.bvid = bvid;
        this.videoInfo = videoInfo;
        this.aid = aid;
        this.activity = activity;
        this.folderTag = folderTag;
        this.folder = folder;
    }

    @Override
    public final void onClick(View view) {
        NativePlayerActivity nativePlayerActivity;

        nativePlayerActivity = (NativePlayerActivity)activity;
        Editable editable = editText.getText();
        String string = "";
        CharSequence charSequence;
        // A null Editable leaves the note empty instead of failing.
        if(editable != null) {
            string = ((Object)editable).toString();
        }

        charSequence = StringUtils2.trim(string);
        String note = charSequence.toString();

        SharedPreferences t = LocalFavorites.prefs;
        String s = videoInfo.title;
        String s2 = videoInfo.pic;
        String s3 = videoInfo.ownerName;
        long f = videoInfo.ownerMid;
        int k = videoInfo.duration;
        long l = System.currentTimeMillis();
        EmptyList emptyList = EmptyList.INSTANCE;
        // The video entry starts with an empty node list, and its title, cover, owner (name and
        // mid) and duration are copied from videoInfo at click time (as ScreenshotSaveTask does).
        LocalFavVideo localFavVideo = new LocalFavVideo(bvid, s, s2, s3, f, k, l, emptyList);
        // cid is read from the activity at click time, so it follows any change made after this
        // listener was built.
        long cid = nativePlayerActivity.currentCid;
        // This stamp is taken separately from the video entry's time, so the two can differ by the
        // time between the calls.
        long savedAt = System.currentTimeMillis();
        String folderName = (String) folder.value;
        // A folder holder with no value saves an empty folder name, and the last field is an empty
        // string here.
        LocalFavNode localFavNode = new LocalFavNode(aid, cid, note, folderTag, savedAt, folderName == null ? "" : folderName, "");
        LocalFavorites.addFavorite(localFavVideo, localFavNode);
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(nativePlayerActivity, nativePlayerActivity.getString(R.string.local_fav_saved_toast), 0).show();
        nativePlayerActivity.closeFavoriteEditor();
    }
}
