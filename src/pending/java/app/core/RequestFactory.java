package app.core;

public final class RequestFactory {
}
