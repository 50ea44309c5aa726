package app.core;

/** Thin wrappers around newer platform APIs. */
public abstract class PlatformCompat {

    /** Enables TLS session tickets on the socket. */
    public static void enableSessionTickets(javax.net.ssl.SSLSocket socket) {
        // SSLSockets needs API level 29, like every call in this class, so callers must guard by
        // SDK version. It throws IllegalArgumentException for sockets that
        // SSLSockets.isSupportedSocket rejects.
        android.net.ssl.SSLSockets.setUseSessionTickets(socket, true);
    }

    /** Sets which apps may capture audio played with these attributes. */
    public static void setCapturePolicy(android.media.AudioAttributes.Builder attrsBuilder,
                                        int policy) {
        attrsBuilder.setAllowedCapturePolicy(policy);
    }

    /** The MediaStore downloads collection on the primary external volume. */
    public static android.net.Uri getDownloadsUri() {
        return android.provider.MediaStore.Downloads
                .getContentUri(android.provider.MediaStore.VOLUME_EXTERNAL_PRIMARY);
    }
}
