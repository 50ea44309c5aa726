package app.core;

public final class Insets2 {
}
