// Stands in for the host's customer utility: tells whether the install is the hosted edition.
package com.adventnet.sym.server.admin;

public class CustomerInfoUtil {
    public static boolean isSAS() {
        return false; // on-premise install
    }
}
