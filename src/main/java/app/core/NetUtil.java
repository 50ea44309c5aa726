package app.core;

import java.net.InetAddress;

/**
 * Address helpers of the player's network probe.
 */
public final class NetUtil {
    private NetUtil() {
    }

    /**
     * The numeric address with the scope it falls in, e.g. "192.168.1.2 site-local" or
     * "1.2.3.4 public": a resolver that answers with a loopback, private or wildcard address for a
     * CDN host shows up in the probe text.
     */
    public static String describe(InetAddress address) {
        String scope;
        if (address.isAnyLocalAddress()) {
            scope = "any";
        } else if (address.isLoopbackAddress()) {
            scope = "loopback";
        } else if (address.isLinkLocalAddress()) {
            scope = "link-local";
        } else if (address.isSiteLocalAddress()) {
            scope = "site-local";
        } else if (address.isMulticastAddress()) {
            scope = "multicast";
        } else {
            scope = "public";
        }
        return address.getHostAddress() + " " + scope;
    }
}
