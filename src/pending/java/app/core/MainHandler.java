package app.core;

public final class MainHandler {
}
