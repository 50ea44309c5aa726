package app.core;

/**
 * The exchange a ConnectionFinder holds while a request runs on its connection. exchangeDone must
 * be called with the same codec the finder holds.
 */
public interface HttpCodec {
}
