package app.core;

public final class MourningModeManager {
}
