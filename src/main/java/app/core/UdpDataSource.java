/*
 * Streams bytes from UDP datagrams as a media data source. open resolves the URI's host and port,
 * binds a socket there with an 8 second receive timeout, joins the group when the address is
 * multicast, and reports an unknown length. read hands out each received packet across as many
 * calls as needed, and close leaves the group, closes the socket and resets state. Network
 * failures are wrapped in CodecFailureException with distinct codes.
 */
package app.core;

import android.net.Uri;

import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

public final class UdpDataSource extends BaseDataSource {
    public final int socketTimeoutMs;
    public final byte[] packetBuffer;
    public final DatagramPacket packet;
    public Uri uri;
    public DatagramSocket socket;
    public MulticastSocket multicastSocket;
    public InetAddress address;
    public boolean opened;
    /**
     * Counts the bytes of the last received packet that have not yet been copied out; zero means
     * the next read must receive a new packet.
     */
    public int packetRemaining;

    public UdpDataSource() {
        super(true);
        this.socketTimeoutMs = 8000;
        // Each receive fills at most 2000 bytes, and DatagramPacket truncates any longer datagram.
        byte[] buffer = new byte[2000];
        this.packetBuffer = buffer;
        this.packet = new DatagramPacket(buffer, 0, 2000);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // A zero-length request returns early, so it never blocks waiting for a datagram.
        if (length == 0) {
            return 0;
        }
        int remaining = this.packetRemaining;
        if (remaining == 0) {
            try {
                DatagramSocket datagramSocket = this.socket;
                datagramSocket.getClass();
                datagramSocket.receive(this.packet);
            } catch (SocketTimeoutException e) {
                throw new CodecFailureException(e, 2002);
            } catch (IOException e) {
                throw new CodecFailureException(e, 2001);
            }
            int received = this.packet.getLength();
            this.packetRemaining = received;
            bytesTransferred(received);
        }
        int packetLength = this.packet.getLength();
        int bytesLeft = this.packetRemaining;
        int min = Math.min(bytesLeft, length);
        // Copying starts at the first unread byte: with a 1000-byte packet and 400 bytes still
        // remaining, copying begins at index 600.
        System.arraycopy(this.packetBuffer, packetLength - bytesLeft, buffer, offset, min);
        this.packetRemaining -= min;
        return min;
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }

    @Override
    public final void close() {
        this.uri = null;
        MulticastSocket multicastSocket = this.multicastSocket;
        if (multicastSocket != null) {
            try {
                InetAddress inetAddress = this.address;
                inetAddress.getClass();
                // A failure to leave the group is ignored, so the socket below is still closed.
                multicastSocket.leaveGroup(inetAddress);
            } catch (IOException ignored) {
            }
            this.multicastSocket = null;
        }
        DatagramSocket datagramSocket = this.socket;
        if (datagramSocket != null) {
            datagramSocket.close();
            this.socket = null;
        }
        this.address = null;
        this.packetRemaining = 0;
        // transferEnded fires only when open has completed, so a close after a failed open reports
        // no end.
        if (this.opened) {
            this.opened = false;
            transferEnded();
        }
    }

    @Override
    public final long open(DataSpec dataSpec) throws CodecFailureException {
        this.uri = dataSpec.uri;
        String host = dataSpec.uri.getHost();
        host.getClass();
        int port = this.uri.getPort();
        transferInitializing(dataSpec);
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            this.address = inetAddress;
            InetSocketAddress inetSocketAddress = new InetSocketAddress(inetAddress, port);
            if (inetAddress.isMulticastAddress()) {
                MulticastSocket multicastSocket = new MulticastSocket(inetSocketAddress);
                this.multicastSocket = multicastSocket;
                multicastSocket.joinGroup(this.address);
                this.socket = this.multicastSocket;
            } else {
                this.socket = new DatagramSocket(inetSocketAddress);
            }
            this.socket.setSoTimeout(this.socketTimeoutMs);
        } catch (SecurityException e) {
            throw new CodecFailureException(e, 2006);
        } catch (IOException e) {
            throw new CodecFailureException(e, 2001);
        }
        this.opened = true;
        transferStarted(dataSpec);
        // -1 signals an unknown length, because a UDP stream has no fixed size.
        return -1L;
    }
}
