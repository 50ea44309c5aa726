package app.core;

import com.elvetix.bt.LivePlayerActivity;

/**
 * A row of the live player's member list (a multi-host room). Kind 1: choosing another member
 * moves the player to that member's room; choosing the current one closes the panel.
 */
public final class MemberSelectAction implements ItemSource {
    public final boolean current;
    public final LivePlayerActivity activity;
    public final LiveMember member;
    public final int kind;

    public MemberSelectAction(boolean current, LivePlayerActivity activity, LiveMember member, int kind) {
        this.current = current;
        this.activity = activity;
        this.member = member;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                if (current) {
                    CommentPanel panel = activity.sidePanel;
                    if (panel != null) {
                        panel.hide();
                    }
                } else {
                    activity.switchRoom(member.roomId);
                }
                return MediaHelper.UNIT;
            default:
                throw new IllegalStateException("MemberSelectAction: unknown kind " + kind);
        }
    }
}
