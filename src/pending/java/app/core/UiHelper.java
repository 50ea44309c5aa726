package app.core;

public class UiHelper {
}
