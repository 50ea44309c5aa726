package app.core;

public class Assertions {
}
