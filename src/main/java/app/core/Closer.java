package app.core;

public class Closer {
}
