/*
 * Runs the given decoder's decode loop on its own named thread once it is started.
 */
package app.core;

public final class SimpleDecoderThread extends Thread {

    public final Decoder decoder;

    public SimpleDecoderThread(Decoder decoder) {
        super("ExoPlayer:SimpleDecoder");
        this.decoder = decoder;
    }

    @Override
    public final void run() {
        Decoder.runDecodeLoop(this.decoder);
    }

}
