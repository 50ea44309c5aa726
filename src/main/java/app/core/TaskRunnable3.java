/*
 * Runs one of three jobs, chosen by the constructor used and stored in mode, and reads the six
 * Object fields differently in each. Mode 0 writes a zip file into the Downloads collection
 * through MediaStore. It publishes the file only after the writer has finished, deletes the row on
 * failure, and reports either way on the UI thread. Mode 1 fetches the next watch-later page and
 * posts a PageResultTask to the panel's main handler. Mode 2 applies a vote submission result to
 * the player's command card and schedules the card's dismissal.
 */
package app.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public final class TaskRunnable3 implements Runnable {
    public final int mode;
    /**
     * What each field means depends on mode. The casts at the start of each case in run show the
     * type used.
     */
    public final Object host;
    public final Serializable payload;
    public final Object subject;
    public final Object action;
    public final Object extra;
    public final Object completion;

    /**
     * action writes to the output stream. extra runs after a successful save and completion after
     * a failure, each on the UI thread with the subject message.
     */
    public TaskRunnable3(DocumentPicker host, String payload, ValueTransform action, ValueTransform extra, String subject, BinaryFunction completion) {
        this.mode = 0;
        this.host = host;
        this.payload = payload;
        this.action = action;
        this.extra = extra;
        this.subject = subject;
        this.completion = completion;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                DocumentPicker documentPicker = (DocumentPicker) this.host;
                String fileName = (String) this.payload;
                ValueTransform writer = (ValueTransform) this.action;
                ValueTransform onSaved = (ValueTransform) this.extra;
                String message = (String) this.subject;
                BinaryFunction onFailed = (BinaryFunction) this.completion;
                Activity activity = documentPicker.activity;
                ContentResolver contentResolver = activity.getContentResolver();
                // The row is inserted with is_pending set to 1, so MediaStore keeps the file
                // hidden from other apps until the later update sets it to 0.
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", fileName);
                contentValues.put("mime_type", "application/zip");
                contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                contentValues.put("is_pending", 1);
                Uri downloadsUri = PlatformCompat.getDownloadsUri();
                UtilsKt.checkNotNullParam("getContentUri(...)", downloadsUri);
                Uri uri = null;
                try {
                    // A null row or a null stream becomes an IOException, so the single outer
                    // catch handles it like any other failure.
                    Uri insert = contentResolver.insert(downloadsUri, contentValues);
                    if (insert == null) {
                        throw new IOException("MediaStore insert returned null");
                    }
                    uri = insert;
                    OutputStream openOutputStream = contentResolver.openOutputStream(insert);
                    if (openOutputStream == null) {
                        throw new IOException("openOutputStream returned null");
                    }
                    Closeable closeable = openOutputStream;
                    try {
                        writer.invoke(closeable);
                    } catch (Throwable th) {
                        // Close the stream while keeping the original failure.
                        Closer.closeWithCause(closeable, th);
                        throw th;
                    }
                    // The stream is closed before is_pending is cleared, so the file becomes
                    // visible only after all bytes are written.
                    closeable.close();
                    ContentValues contentValues2 = new ContentValues();
                    contentValues2.put("is_pending", 0);
                    contentResolver.update(insert, contentValues2, null, null);
                    activity.runOnUiThread(new TaskRunner(onSaved, message, 22));
                    return;
                } catch (Throwable th) {
                    if (uri != null) {
                        try {
                            contentResolver.delete(uri, null, null);
                        } catch (Throwable ignored) {
                        }
                    }
                    activity.runOnUiThread(new TaskRunnable8(onFailed, message, th, 17));
                    return;
                }
            case 1:
                VideoGridPanel videoGridPanel = (VideoGridPanel) this.host;
                MutableInt mutableInt = (MutableInt) this.payload;
                Flag flag = (Flag) this.subject;
                ValueTransform callback = (ValueTransform) this.action;
                ArrayList arrayList = (ArrayList) this.extra;
                Flag flag2 = (Flag) this.completion;
                // Requests the page after the one held in mutableInt; for example, a value of 0
                // fetches page 1. The fetch runs here, and only the result handling is posted to
                // the main handler along with the shared flags, list and counter.
                SearchPage fetchWatchLaterPage = VideoGridPanel.fetchWatchLaterPage(mutableInt.value + 1);
                videoGridPanel.mainHandler.post(new PageResultTask(flag, fetchWatchLaterPage, videoGridPanel, callback, arrayList, mutableInt, flag2, 1));
                return;
            default:
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.host;
                View view = (View) this.subject;
                String error = (String) this.payload;
                VoteInfo voteInfo = (VoteInfo) this.action;
                int optionIndex = ((VoteOption) this.extra).index;
                DanmakuCommand danmakuCommand = (DanmakuCommand) this.completion;
                // The result is dropped if the command card has since been replaced by another
                // view.
                if (!UtilsKt.areEqual(nativePlayerActivity.commandCard, view)) {
                    return;
                }
                // With a non-null error, the view's tag is replaced by a copy of voteInfo. The
                // vote is refocused and the card is dismissed after 5000 ms.
                if (error != null) {
                    UiHelper.showActivityToast(nativePlayerActivity, R.string.cmd_vote_submit_fail, nativePlayerActivity, 0);
                    view.setTag(VoteInfo.copy(voteInfo, null, false, 0, 247));
                    nativePlayerActivity.updateVoteFocus();
                    nativePlayerActivity.scheduleCommandDismiss(5000L);
                    return;
                }
                // Builds a new list in which only the chosen option's count is raised by one. The
                // original option objects are left as they were.
                Iterable<VoteOption> iterable = voteInfo.options;
                ArrayList updatedOptions = new ArrayList(CollectionUtils.sizeOrDefault(iterable, 10));
                for (VoteOption voteOption : iterable) {
                    if (voteOption.index == optionIndex) {
                        voteOption = new VoteOption(voteOption.index, voteOption.count + 1, voteOption.description);
                    }
                    updatedOptions.add(voteOption);
                }
                // Without a VoteInfo tag on the view, nothing else is updated.
                Object tag = view.getTag();
                VoteInfo currentVote = tag instanceof VoteInfo ? (VoteInfo) tag : null;
                if (currentVote == null) {
                    return;
                }
                view.setTag(VoteInfo.copy(currentVote, updatedOptions, false, 0, 251));
                int size = updatedOptions.size();
                int totalVotes = 0;
                // Each percent is the option's count times 100, divided by the total in integer
                // division. For example, counts 1 and 2 give 33% and 66%, so the shares can add up
                // to less than 100. A total of 0 gives 0%.
                for (int index = 0; index < size; index++) {
                    totalVotes += ((VoteOption) updatedOptions.get(index)).count;
                }
                int position = 0;
                // Option views are matched to options by position. A view that is not a TextView,
                // or that has no option at its position, is left unchanged but still advances the
                // position.
                for (View optionView : (Iterable<View>) nativePlayerActivity.voteOptionViews) {
                    int nextPosition = position + 1;
                    TextView textView = optionView instanceof TextView ? (TextView) optionView : null;
                    if (textView != null) {
                        VoteOption option = (VoteOption) ListUtils.getOrNull(position, updatedOptions);
                        if (option != null) {
                            int percent = totalVotes > 0 ? (option.count * 100) / totalVotes : 0;
                            textView.setText(option.description + "  " + percent + '%');
                        }
                    }
                    position = nextPosition;
                }
                // Uses the status and submit views from the original voteInfo. It then records the
                // vote and dismisses the card after the command's duration.
                voteInfo.statusText.setText(nativePlayerActivity.getString(R.string.cmd_vote_voted));
                voteInfo.submitView.setVisibility(View.GONE);
                nativePlayerActivity.markVoted(optionIndex);
                nativePlayerActivity.scheduleCommandDismiss(danmakuCommand.durationMs);
                return;
        }
    }

    public TaskRunnable3(VideoGridPanel host, MutableInt payload, Flag subject, ValueTransform action, ArrayList extra, Flag completion) {
        this.mode = 1;
        this.host = host;
        this.payload = payload;
        this.subject = subject;
        this.action = action;
        this.extra = extra;
        this.completion = completion;
    }

    /**
     * payload holds the error string, which is null when the vote was submitted successfully.
     */
    public TaskRunnable3(NativePlayerActivity host, View subject, String payload, VoteInfo action, VoteOption extra, DanmakuCommand completion) {
        this.mode = 2;
        this.host = host;
        this.subject = subject;
        this.payload = payload;
        this.action = action;
        this.extra = extra;
        this.completion = completion;
    }
}
