package app.core;

public final class ValuePair {
}
