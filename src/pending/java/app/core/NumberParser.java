package app.core;

public class NumberParser {
}
