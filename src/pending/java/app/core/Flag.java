package app.core;

public final class Flag {
}
