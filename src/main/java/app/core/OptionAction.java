package app.core;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvetix.bt.R;
import com.elvetix.bt.UpSpaceActivity;

/**
 * The built-in options of a card's menu, chosen by kind, each called with the card's VideoItem:
 * 0 not interested, 1 watch later, 2 detail page, 3 add to a favourite folder, 4 the uploader's
 * space. The network work runs on a new thread (FeedTask) and posts its result back to the helper.
 */
public final class OptionAction implements ValueTransform {
    public final CardOptionsHelper helper;
    public final int kind;

    public OptionAction(CardOptionsHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        VideoItem video = (VideoItem) obj;
        CardOptionsHelper helper = this.helper;
        switch (this.kind) {
            case 0:
                // One dislike request at a time; ActionRunnable8 kind 0 clears the flag.
                if (!helper.requesting) {
                    helper.requesting = true;
                    new Thread(new FeedTask(video, helper, 2)).start();
                }
                break;
            case 1:
                new Thread(new FeedTask(video, helper, 0)).start();
                break;
            case 2:
                helper.openDetail(video);
                break;
            case 3:
                // The folder list opens when the folders arrive (TaskRunnable kind 0 clears the flag).
                if (!helper.listLoading) {
                    helper.listLoading = true;
                    new Thread(new FeedTask(video, helper, 1)).start();
                }
                break;
            default: {
                Context context = helper.getHostContext();
                if (video.ownerMid <= 0) {
                    Toast.makeText(context, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                    break;
                }
                helper.dismiss();
                Intent intent = new Intent(context, UpSpaceActivity.class);
                intent.putExtra("up_mid", video.ownerMid);
                intent.putExtra("up_name", video.ownerName);
                intent.putExtra("up_face", video.ownerFace);
                context.startActivity(intent);
                break;
            }
        }
        return MediaHelper.UNIT;
    }
}
