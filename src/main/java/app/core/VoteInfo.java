package app.core;

import android.widget.TextView;

import java.util.List;

/**
 * The tag of a vote command card: the command, the vote id, its options (VoteOption), whether the
 * user has voted and for which option (1-based, 0 none), the status line, the countdown ring and
 * the cancel/submit control.
 */
public final class VoteInfo {
    public final DanmakuCommand command;
    public final long voteId;
    public final List options;
    public final boolean voted;
    public final int myVote;
    public final TextView statusText;
    public final CircularProgressView2 countdown;
    public final TextView submitView;

    public VoteInfo(DanmakuCommand command, long voteId, List options, boolean voted, int myVote, TextView statusText,
            CircularProgressView2 countdown, TextView submitView) {
        this.command = command;
        this.voteId = voteId;
        this.options = options;
        this.voted = voted;
        this.myVote = myVote;
        this.statusText = statusText;
        this.countdown = countdown;
        this.submitView = submitView;
    }

    /**
     * A copy with the options, voted flag and vote changed; each bit of mask keeps the original
     * instead (4 options, 8 voted, 16 myVote; the other bits name the fields never changed here).
     */
    public static VoteInfo copy(VoteInfo info, List options, boolean voted, int myVote, int mask) {
        return new VoteInfo(info.command, info.voteId, (mask & 4) != 0 ? info.options : options,
                (mask & 8) != 0 ? info.voted : voted, (mask & 16) != 0 ? info.myVote : myVote,
                info.statusText, info.countdown, info.submitView);
    }
}
