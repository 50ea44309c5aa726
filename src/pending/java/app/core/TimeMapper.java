package app.core;

public interface TimeMapper extends SeekTable {
    long convert(long time);

    long getPosition();

    int getMode();
}
