package com.britera.crypt;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.apache.commons.codec.binary.Hex;

/**
 * Identifies the machine this library runs on.
 */
public class Hardware {

    /**
     * Read once when the class loads, so later changes to the interfaces are never seen.
     */
    private static final String SERIAL_NUMBER = readSerialNumber();

    /**
     * The hardware serial of this machine: the hardware (MAC) address of the first network interface that has one, as hex.
     * @return the hardware serial, the same on every call; empty if no interface has a hardware address.
     */
    public static String getSerialNumber() {
        return SERIAL_NUMBER;
    }

    private static String readSerialNumber() {
        try {
            // Which interface comes first depends on the order the platform lists them in.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                // Loopback and virtual interfaces give null or an empty address and are skipped.
                if (address != null && address.length > 0) {
                    return Hex.encodeHexString(address);
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // A failure while listing interfaces also ends here, after the stack trace, instead of
        // reaching the caller.
        return "";
    }
}
