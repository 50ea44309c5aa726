package app.core;

/**
 * One line of a subtitle track: shown from startTime up to (not including) endTime, both in
 * seconds of the part.
 */
public final class SubtitleLine {
    public final double startTime;
    public final double endTime;
    public final String text;

    public SubtitleLine(double startTime, double endTime, String text) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
    }
}
