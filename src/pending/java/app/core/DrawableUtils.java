package app.core;

public class DrawableUtils {
}
