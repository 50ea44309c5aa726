/*
 * Immutable value holding one command-type danmaku entry: its id, the command string, its progress
 * and duration in milliseconds, and an extra JSON payload. The is* methods test the command string
 * against three fixed markers. equals and hashCode use all five fields.
 */
package app.core;

import org.json.JSONObject;

public final class DanmakuCommand {
    public final long commandId;
    public final String command;
    public final int progressMs;
    public final int durationMs;
    public final JSONObject extra;

    public DanmakuCommand(long commandId, String command, int progressMs, int durationMs, JSONObject extra) {
        this.commandId = commandId;
        this.command = command;
        this.progressMs = progressMs;
        this.durationMs = durationMs;
        this.extra = extra;
    }

    /**
     * Exact string comparison, so a marker in different case or with extra spaces does not match.
     */
    public final boolean isAttention() {
        return UtilsKt.areEqual(this.command, "#ATTENTION#");
    }

    public final boolean isGrade() {
        return UtilsKt.areEqual(this.command, "#GRADE#");
    }

    public final boolean isVote() {
        return UtilsKt.areEqual(this.command, "#VOTE#");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An instanceof check, so any DanmakuCommand with equal fields matches.
        if (!(obj instanceof DanmakuCommand)) {
            return false;
        }
        DanmakuCommand danmakuCommand = (DanmakuCommand) obj;
        return this.commandId == danmakuCommand.commandId && UtilsKt.areEqual(this.command, danmakuCommand.command) && this.progressMs == danmakuCommand.progressMs && this.durationMs == danmakuCommand.durationMs && UtilsKt.areEqual(this.extra, danmakuCommand.extra);
    }

    @Override
    public final int hashCode() {
        long id = this.commandId;
        // Folds the two halves of the 64-bit id into an int, then combines it with the command,
        // progress, duration and extra using multiplier 31. This stays consistent with equals
        // because the same five fields are used.
        return this.extra.hashCode() + ((((DrawableUtils.combineHash(((int) (id ^ (id >>> 32))) * 31, 31, this.command) + this.progressMs) * 31) + this.durationMs) * 31);
    }

    @Override
    public final String toString() {
        // Prints the fields in declaration order under the "CommandDm" label.
        StringBuilder builder = DrawableUtils.startStringBuilder("CommandDm(id=", this.commandId, ", command=", this.command);
        builder.append(", progressMs=");
        builder.append(this.progressMs);
        builder.append(", durationMs=");
        builder.append(this.durationMs);
        builder.append(", extra=");
        builder.append(this.extra);
        builder.append(")");
        return builder.toString();
    }
}
