package app.core;

public final class WindowInsetsCompat2 {
}
