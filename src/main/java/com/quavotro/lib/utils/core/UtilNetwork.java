/*
 * Looks up this device's IP addresses through the Java network-interface API. One method scans
 * every interface that is up for the first address of the wanted family and loopback kind; the
 * other finds the interface that holds a given address and returns that address's broadcast
 * address. Both print a SocketException and return null instead of throwing, so callers must
 * handle null either way.
 */
package com.quavotro.lib.utils.core;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class UtilNetwork {

    /**
     * This device's first address on an interface that is up.
     *
     * @param ipv6     true for an IPv6 address, false for IPv4
     * @param loopback true for a loopback address, false for any other
     * @return the address, or null when there is none
     */
    public static InetAddress getInetAddress(boolean ipv6, boolean loopback) {
        try {
            // Interfaces and their addresses are visited in the order the platform lists them, so
            // the first match returned depends on that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses()))
                    if ((address instanceof Inet6Address) == ipv6 && address.isLoopbackAddress() == loopback)
                        return address;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The broadcast address of the interface that holds the given address, or null.
     */
    public static InetAddress getBroadcast(InetAddress address) {
        try {
            NetworkInterface ni = NetworkInterface.getByInetAddress(address);
            // InterfaceAddress.getBroadcast is null for IPv6 and for interfaces without broadcast,
            // so null can come back even when the interface is found.
            if (ni != null) for (InterfaceAddress ia : ni.getInterfaceAddresses())
                if (address.equals(ia.getAddress())) return ia.getBroadcast();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
