package app.core;

public class MediaHelper {
}
