/*
 * Decoder contract: canHandle tests a source object, and decode turns it into LoadData using two
 * ints and Options.
 */
package app.core;

public interface ResourceDecoder2 {
    boolean canHandle(Object obj);

    LoadData decode(Object obj, int i, int i2, Options options);
}
