package app.core;

public final class AppSharedController {
}
