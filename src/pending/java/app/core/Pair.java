package app.core;

public final class Pair<A, B> {
}
