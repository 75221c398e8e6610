package com.me.rmm.server.metracker;

import java.util.Objects;

/**
 * A machine by server name and customer; equal when both match.
 */
public class ServerDetails {

    private final String serverName;
    private final String customerName;

    public ServerDetails(String serverName, String customerName) {
        this.serverName = serverName;
        this.customerName = customerName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ServerDetails && Objects.equals(serverName, ((ServerDetails) other).serverName)
            && Objects.equals(customerName, ((ServerDetails) other).customerName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverName, customerName);
    }
}
