package app.core;

public final class LazyValue {
}
