/*
 * Holds one question node of an interactive video, with value-based equals, hashCode and toString
 * over all eight fields. The fields are final, but choices is a mutable ArrayList, so its current
 * contents take part in comparison.
 */
package app.core;

import java.util.ArrayList;

/**
 * 互动视频题目，表示互动视频中的一个问题节点
 */
public final class InteractiveQuestion {
    /** 题目ID */
    public final long id;
    /** 题目类型 */
    public final int type;
    /** 是否暂停视频播放 */
    public final boolean pauseVideo;
    /** 题目开始时间（毫秒） */
    public final long startTimeMs;
    /** 倒计时时长（毫秒） */
    public final int countdownMs;
    /** 淡入动画时长（毫秒） */
    public final int fadeInMs;
    /** 淡出动画时长（毫秒） */
    public final int fadeOutMs;
    /** 选项列表 */
    public final ArrayList choices;

    /**
     * choices is stored as the given reference, so later changes to that list show up in equals
     * and hashCode.
     */
    public InteractiveQuestion(long id, int type, boolean pauseVideo, long startTimeMs, int countdownMs, int fadeInMs, int fadeOutMs, ArrayList choices) {
        this.id = id;
        this.type = type;
        this.pauseVideo = pauseVideo;
        this.startTimeMs = startTimeMs;
        this.countdownMs = countdownMs;
        this.fadeInMs = fadeInMs;
        this.fadeOutMs = fadeOutMs;
        this.choices = choices;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InteractiveQuestion)) {
            return false;
        }
        InteractiveQuestion other = (InteractiveQuestion) o;
        // choices is compared with its own equals, so it must not be null on this instance.
        return this.id == other.id && this.type == other.type && this.pauseVideo == other.pauseVideo && this.startTimeMs == other.startTimeMs && this.countdownMs == other.countdownMs && this.fadeInMs == other.fadeInMs && this.fadeOutMs == other.fadeOutMs && this.choices.equals(other.choices);
    }

    @Override
    public final int hashCode() {
        long idValue = this.id;
        // The longs are folded as x ^ (x >>> 32), the boolean maps to 1231 or 1237, and each step
        // multiplies by 31; for example, id 1, type 2 and pauseVideo true give 69874 at this
        // point.
        int result = ((((int) (idValue ^ (idValue >>> 32))) * 31 + this.type) * 31 + (this.pauseVideo ? 1231 : 1237)) * 31;
        long startValue = this.startTimeMs;
        result = ((((result + (int) (startValue ^ (startValue >>> 32))) * 31 + this.countdownMs) * 31 + this.fadeInMs) * 31 + this.fadeOutMs) * 31;
        // The choices hash is added last without a further multiply by 31.
        return this.choices.hashCode() + result;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("InteractiveQuestion(id=");
        sb.append(this.id);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(", pauseVideo=");
        sb.append(this.pauseVideo);
        sb.append(", startTimeMs=");
        sb.append(this.startTimeMs);
        sb.append(", countdownMs=");
        sb.append(this.countdownMs);
        sb.append(", fadeInMs=");
        sb.append(this.fadeInMs);
        sb.append(", fadeOutMs=");
        sb.append(this.fadeOutMs);
        sb.append(", choices=");
        sb.append(this.choices);
        sb.append(")");
        return sb.toString();
    }
}
