package app.core;

public final class MultiDexInstaller {
}
