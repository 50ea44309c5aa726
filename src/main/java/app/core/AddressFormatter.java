package app.core;

import java.net.InetAddress;

/**
 * Formats a resolved address for the player's network probe text (NetworkProbeTask kind 3): its
 * numeric address. Kind 1 formats the IPv4 (A) list, kind 2 the IPv6 (AAAA) list.
 */
public final class AddressFormatter implements ValueTransform {
    public final int kind;

    public AddressFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        return ((InetAddress) value).getHostAddress();
    }
}
