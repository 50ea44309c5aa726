package app.core;

public final class ComponentCallbacksHandler {
}
