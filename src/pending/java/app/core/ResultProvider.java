package app.core;

public interface ResultProvider {
    Object getValue();

    Timeline getMeta();
}
