package app.core;

public final class EmptyList {
}
